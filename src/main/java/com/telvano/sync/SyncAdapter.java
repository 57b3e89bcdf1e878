/*
 * Runs photo synchronization when the Android sync framework calls it, then broadcasts the
 * outcome. The constructor reads the app id, access token and page id from resources and
 * initializes the Facebook SDK. It then builds an AlbumsSynchronizer from shared-preference sync
 * state, a request provider, the content-provider photo database and a matcher over four album
 * names. onPerformSync calls synchronize once, sends an ordered new-photos broadcast when the
 * count is positive, logs success or errors, then sends the synchronization-end broadcast.
 */
package com.telvano.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.telvano.R;
import com.telvano.notification.NewPhotosReceiver;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = SyncAdapter.class.getSimpleName();
    /**
     * Action of the broadcast sent at the end of onPerformSync. GridActivity listens for it to
     * leave its progress view.
     */
    public static final String ACTION_SYNCHRONIZATION_END = "ACTION_SYNCHRONIZATION_END";
    /**
     * Intent extra key for the new-photo count in the ordered broadcast.
     */
    public static final String KEY_NEW_PHOTOS_COUNT = "newPhotosCount";
    private final AlbumsSynchronizer synchronizer;

    /* package */ SyncAdapter(Context context) {
        // The second argument asks the framework to auto-initialize this adapter.
        super(context, true);
        String appId = context.getResources().getString(R.string.app_id);
        String accessToken = context.getResources().getString(R.string.access_token);
        String pageId = context.getResources().getString(R.string.page_id);
        // Initialized with the application context before the token and request objects below are
        // built.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        // The token uses the resource values, a fixed user id and null for the remaining
        // arguments. OrAlbumMatcher combines the four name matchers.
        synchronizer = new AlbumsSynchronizer(new SynchronizationSharedPreferences(context),
                                              new DefaultFacebookRequestProvider(),
                                              new SQLitePhotoDatabase(context.getContentResolver()),
                                              new AccessToken(accessToken, appId, "dummy_user_id",
                                                              null,
                                                              null, null, null, null),
                                              pageId, new OrAlbumMatcher(new AlbumNameMatcher("Timeline Photos"),
                                                                         new AlbumNameMatcher("Mobile Uploads"),
                                                                         new AlbumNameMatcher("Cover Photos"),
                                                                         new AlbumNameMatcher("Profile Pictures")));

    }

    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult) {

        Log.i(TAG, "Synchronizing photos");

        // The framework calls onPerformSync on its own background thread, so this blocking call
        // stays off the UI thread.
        SynchronizationResult result = synchronizer.synchronize();

        // Photos added during a run that also had errors still produce the new-photos broadcast.
        if (result.getNewPhotosCount() > 0) {
            sendNewPhotosBroadcast(result);
        }
        if (result.isSuccessful()) {
            Log.i(TAG, "Synchronization completed successfully. " +
                       result.getNewPhotosCount() + " new photos.");
        } else {
            Log.w(TAG, "Synchronization completed with the following errors:\n" + result.getErrors());
        }

        sendSynchronizationEndBroadcast();
    }

    private void sendNewPhotosBroadcast(SynchronizationResult synchronizationResult) {
        Intent intent = new Intent(NewPhotosReceiver.ACTION_NEW_PHOTOS);
        intent.putExtra(KEY_NEW_PHOTOS_COUNT, synchronizationResult.getNewPhotosCount());
        // Sent as an ordered broadcast with no permission, so receivers run in priority order and
        // one of them can abort it before the others see it.
        getContext().sendOrderedBroadcast(intent, null);
    }

    private void sendSynchronizationEndBroadcast() {
        // A plain broadcast with no extras, sent whether or not the result had errors.
        getContext().sendBroadcast(new Intent(ACTION_SYNCHRONIZATION_END));
    }
}
