/*
 * Shares a photo URL as an image: the background step downloads the file through Glide and turns
 * it into a FileProvider content URI, and the main-thread step opens a share chooser with it. The
 * context is held weakly, and both steps quietly do nothing if it is gone or the download fails.
 */
package com.telvano.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.telvano.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class ShareAsyncTask extends AsyncTask<String, Void, Uri> {

  /**
   * A weak reference lets the task finish without keeping the activity alive; every step checks
   * that it still exists.
   */
  private final WeakReference<Context> contextReference;

  public ShareAsyncTask(Context context) {
    this.contextReference = new WeakReference<>(context);
  }

  /**
   * Only params[0] is read; an interrupted or failed download leaves uri null.
   */
  @Override protected Uri doInBackground(String... params) {
    Uri uri = null;
    Context context = contextReference.get();
    if (context != null) {
      try {
        // Download the photo at its original size
        File photoFile = Glide.with(context).load(params[0])
            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
            .get();

        // The authority must match the provider declared for the app, or no content URI is
        // produced for the downloaded file.
        String authority = context.getString(R.string.file_provider_authority);
        uri = FileProvider.getUriForFile(context, authority, photoFile);
      } catch (InterruptedException | ExecutionException e) {}
    }
    return uri;
  }

  @Override protected void onPostExecute(Uri photoUri) {
    // A null URI, from a failed download or a lost context, ends the share silently.
    if (photoUri != null) {
      Context context = contextReference.get();
      if (context != null) {
        Intent shareIntent = createPhotoShareIntent(photoUri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_with)));
      }
    }
  }

  @NonNull private Intent createPhotoShareIntent(Uri photoUri) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    // The type is fixed to JPEG whatever the downloaded file actually holds.
    shareIntent.setType("image/jpeg");
    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
    return shareIntent;
  }
}
