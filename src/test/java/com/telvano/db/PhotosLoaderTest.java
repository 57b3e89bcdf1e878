package com.telvano.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telvano.TestHost;
import com.telvano.model.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotosLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void loadsAtMostLimitPhotosNewestFirst() {
        for (int minute : new int[] {2, 5, 1, 4, 3}) {
            Photo photo = new Photo("p" + minute, new Date(minute * 60000L), "url");
            app.getContentResolver().insert(PhotoContentProvider.contentUri, photo.toContentValues());
        }

        List<String> fbIds = new ArrayList<>();
        for (Photo photo : new PhotosLoader(app, 3).loadInBackground()) {
            fbIds.add(photo.fbId);
        }
        assertEquals(Arrays.asList("p5", "p4", "p3"), fbIds);
    }
}
