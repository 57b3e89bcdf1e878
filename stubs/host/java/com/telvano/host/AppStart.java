// Host stand-in for an Android device, which can't be had here: runs the app in Robolectric as
// Android would. Starts the Graph API replacement with the sample data, launches the manifest's
// launcher activity, runs the syncs that the app requests as Android's sync manager does, and
// prints what the grid shows. Run it with: mvn -B test -Dtest=AppStart
package com.telvano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.telvano.R;
import com.telvano.graph.GraphApiServer;
import com.telvano.graph.GraphUrlHandler;
import com.telvano.model.Photo;
import com.telvano.ui.GridPhotoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GraphApiServer server = GraphApiServer.start("/graph/page.json");
        GraphUrlHandler.install();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            String activityName = context.getPackageManager().queryIntentActivities(launcher, 0)
                    .get(0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class),
                                                          launcher).setup().get();
            System.out.println("Syncs run: " + SyncManagerHost.runRequestedSyncs());

            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
            // The photo loader reloads on each change that the sync made: wait until the grid settles
            for (int wait = 0, stable = 0, count = -1; wait < 10000 && stable < 50; wait += 10) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                stable = count == grid.getAdapter().getItemCount() && count > 0 ? stable + 1 : 0;
                count = grid.getAdapter().getItemCount();
            }
            printGrid(activity, grid.getAdapter());
        } finally {
            server.stop();
        }
    }

    private static void printGrid(Activity activity, RecyclerView.Adapter adapter) throws Exception {
        Field field = activity.getClass().getDeclaredField("photoAdapter");
        field.setAccessible(true);
        GridPhotoAdapter photoAdapter = (GridPhotoAdapter) field.get(activity);
        List<Photo> photos = photoAdapter.getPhotos();
        int photoIndex = 0;
        System.out.println("The grid shows " + adapter.getItemCount() + " cells:");
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.getItemViewType(position) == photoAdapter.getItemViewType(photoIndex)) {
                System.out.println(position + ": " + photos.get(photoIndex++).photoUrl);
            } else {
                System.out.println(position + ": ad");
            }
        }
    }
}
