package com.telvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.View;

import com.telvano.R;
import com.telvano.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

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
        assertTrue(java.util.Arrays.asList(AccountManager.get(activity).getAccounts()).contains(account));
        String authority = activity.getString(R.string.content_provider_authority);
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
    }
}
