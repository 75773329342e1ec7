/*
 * Drives the app's launch path on Robolectric's simulated device, at a 360×640 dp xhdpi screen,
 * and writes two screenshots along the way. start() goes through the splash, the permission grant
 * and the hand-off to MainActivity, polling the main looper between steps. It calls save() at the
 * splash and again once the genre list has rows. save() idles the looper itself before drawing, so
 * callers need not.
 */
package piaf.music.online.down;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import piaf.music.online.dow.R;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README), not a test: Robolectric is the device. It launches SplashActivity from the
 * launcher intent, grants the storage permission it asks for, runs the looper until MainActivity
 * shows the Home genre list, and saves each screen it reached as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        save(splash, "splash");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Robolectric shows no permission dialog to answer, so the granted result is passed to the
        // activity's callback by hand.
        splash.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});

        Intent next = null;
        // Each pass runs whatever the main looper has queued, then asks whether the splash has
        // started an activity with a component set. After 100 empty passes the run fails instead
        // of spinning forever.
        for (int tries = 0; next == null || next.getComponent() == null; tries++) {
            if (tries == 100) {
                throw new AssertionError("SplashActivity did not open MainActivity");
            }
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // MainActivity is built from the very intent the splash started, so it receives whatever
        // extras the splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView genres = main.findViewById(R.id.recyclerView);
        // Polls the same way until the genre RecyclerView has laid out at least one child.
        for (int tries = 0; genres.getChildCount() == 0; tries++) {
            if (tries == 100) {
                throw new AssertionError("Home shows no genre");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(main, "main");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Pending layout and posted work run first, so the decor view has its final size; a zero
        // width or height would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
