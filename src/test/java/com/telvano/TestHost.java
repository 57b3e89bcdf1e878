package com.telvano;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAdsManager;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.request.target.ViewTarget;
import com.telvano.db.PhotoContentProvider;
import com.telvano.graph.GraphApiServer;
import com.telvano.graph.GraphUrlHandler;
import com.telvano.model.Photo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;

/** What the tests share. */
public final class TestHost {

    private TestHost() {
    }

    /**
     * Resets the static state that outlives a test in its sandbox. Glide's tag id may be set once
     * a JVM, and FacebookGalleryApplication sets it for each test; Glide itself would keep the
     * first test's context and cache folder; PhotoCache would keep photos of another test's
     * database, whose row ids start again at 1.
     */
    public static void reset() throws Exception {
        setStatic(Glide.class, "glide", null);
        setStatic(DiskLruCacheWrapper.class, "wrapper", null);
        Object photoCache = Class.forName("com.telvano.db.PhotoCache").getEnumConstants()[0];
        ((SparseArray<?>) getField(photoCache, "photos")).clear();
        setStatic(ViewTarget.class, "tagId", null);
        setStatic(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        NativeAdsManager.setNoFill(false);
    }

    /** Starts the Graph API replacement with the data and sends the SDK's requests to it. */
    public static GraphApiServer startGraphApi(String data) throws Exception {
        GraphApiServer server = GraphApiServer.start(data);
        GraphUrlHandler.install();
        return server;
    }

    /** Stores photos with the given fbIds, each created a day after the one before it. */
    public static void insertPhotos(String... fbIds) {
        for (int i = 0; i < fbIds.length; i++) {
            ContentValues values = new Photo(fbIds[i], new Date(86400000L * (i + 1)),
                    "https://graph.facebook.com/photos/" + fbIds[i] + ".jpg").toContentValues();
            RuntimeEnvironment.getApplication().getContentResolver().insert(PhotoContentProvider.contentUri, values);
        }
    }

    /** Runs the main looper while background work (loaders, Rx, AsyncTasks) goes on, until done. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int wait = 0; !done.call(); wait += 10) {
            if (wait > 10000) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object getField(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
