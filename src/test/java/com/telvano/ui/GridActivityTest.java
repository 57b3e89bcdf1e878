package com.telvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.telvano.R;
import com.telvano.TestHost;
import com.telvano.model.Photo;
import com.telvano.sync.SyncAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void startShowsProgressAddsAccountAndRequestsSync() {
        GridActivity activity = Robolectric.buildActivity(GridActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.viewAnimator.getDisplayedChild());
        Account account = new Account(activity.getString(R.string.app_name),
                                      activity.getString(R.string.account_type));
        assertTrue(Arrays.asList(AccountManager.get(activity).getAccounts()).contains(account));
        assertEquals(1, syncRequests(activity));
    }

    @Test
    public void showsPhotosNewestFirstWithAdsAndOpensTappedPhoto() throws Exception {
        TestHost.insertPhotos("1", "2", "3", "4", "5", "6");
        final GridActivity activity = Robolectric.buildActivity(GridActivity.class).setup().get();
        final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 7;
            }
        });

        assertEquals(0, activity.viewAnimator.getDisplayedChild());
        List<Photo> photos = ((GridPhotoAdapter) TestHost.getField(activity, "photoAdapter")).getPhotos();
        assertEquals("6", photos.get(0).fbId);
        assertEquals("1", photos.get(5).fbId);
        // grid_first_ad_position is 4, grid_ad_repeat_interval 10
        for (int position = 0; position < 7; position++) {
            assertEquals(position == 4, adapter.getItemViewType(position) != adapter.getItemViewType(0));
        }

        activity.recyclerView.measure(1000, 3000);
        activity.recyclerView.layout(0, 0, 1000, 3000);
        activity.recyclerView.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra(ViewPagerActivity.KEY_PHOTO_INDEX, -1));
    }

    @Test
    public void syncEndWithoutPhotosShowsEmptyViewThatSyncsAgain() {
        GridActivity activity = Robolectric.buildActivity(GridActivity.class).setup().get();
        activity.sendBroadcast(new Intent(SyncAdapter.ACTION_SYNCHRONIZATION_END));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.viewAnimator.getDisplayedChild());

        activity.findViewById(R.id.empty).performClick();
        assertEquals(1, activity.viewAnimator.getDisplayedChild());
        assertEquals(2, syncRequests(activity));
    }

    private static int syncRequests(GridActivity activity) {
        Account account = new Account(activity.getString(R.string.app_name),
                                      activity.getString(R.string.account_type));
        return ShadowContentResolver.getStatus(account, activity.getString(R.string.content_provider_authority))
                .syncRequests;
    }
}
