package piaf.music.online.down;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import piaf.music.online.dow.R;
import piaf.music.online.down.ui.PlayingFragment;
import server.SoundCloudServer;

/** The device's part in the tests: launching the app, granting, and waiting on the main looper. */
final class Device {

    private Device() {
    }

    /** Starts the SoundCloud replacement once, with the app's key as its client_id. */
    static void serve() throws Exception {
        SoundCloudServer.start(RuntimeEnvironment.getApplication().getString(R.string.SOUNDCLOUD_KEY));
    }

    /** Launches SplashActivity, grants storage, and opens the MainActivity it starts. */
    static MainActivity start() {
        PlayingFragment.isPlaying = false; // a static field: false in a new process
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        shadowOf(splash).clearNextStartedActivities();
        splash.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the view id in a list row. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The fragment the navigation host shows. */
    static Fragment screen(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
