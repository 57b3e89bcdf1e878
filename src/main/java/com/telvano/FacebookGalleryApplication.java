/*
 * Sets up app-wide libraries at process start: it gives Glide its own view tag id, sets the photo
 * provider's content URI, and starts OneSignal.
 */
package com.telvano;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.telvano.db.PhotoContentProvider;
import com.onesignal.OneSignal;

public class FacebookGalleryApplication extends Application {

    @Override public void onCreate() {
        super.onCreate();

        ViewTarget.setTagId(R.id.glide_tag);
        PhotoContentProvider.initializeContentUri(this);
        OneSignal.startInit(this).init();
    }

}
