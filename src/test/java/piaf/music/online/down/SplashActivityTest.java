/*
 * Drives SplashActivity under Robolectric. Each test starts it through launch(), which checks the
 * storage request and the "415" counter and then clears any activity started so far. answer() then
 * plays back the user's reply and idles the main looper. Results are read from the MY_PREF file,
 * the latest toast and the next started activity. The last two tests skip the permission reply and
 * feed SplashDataCallback a JSON array directly.
 */
package piaf.music.online.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.splash.SplashDataCallback;
import piaf.music.online.dow.R;

/** Jobs 1 and 2: the launch, the storage permission, the key and the way on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The same MY_PREF file the activity writes, so its stored "key" and "415" values can be
     * checked; Robolectric builds a new application for each test, so nothing carries over between
     * tests.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);

    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the permission request
        // and the counter write must already have happened when the asserts below run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(STORAGE[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, prefs.getInt("415", 0));
        // Without this, anything the activity started while launching would be seen by
        // assertMainStarted or the assertNull checks.
        shadowOf(splash).clearNextStartedActivities();
        return splash;
    }

    private static void answer(SplashActivity splash, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is also recorded in the shadow application, so any later permission check
            // by the activity agrees with the reply passed below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // Request code 1 with one result per entry of STORAGE, as the system would deliver after
        // the dialog.
        splash.onRequestPermissionsResult(1, STORAGE, new int[] {result});
        // Runs everything posted to the main looper, so the activity's follow-up work is done
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMainStarted(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Compares by class name, because the started Intent carries only a component, not the
        // class object.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantStoresTheKeyAndOpensMainAfterTheInterstitial() {
        SplashActivity splash = launch();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        assertEquals(splash.getString(R.string.SOUNDCLOUD_KEY), prefs.getString("key", null));
        assertMainStarted(splash);
    }

    @Test
    public void refusalAsksForThePermission() {
        SplashActivity splash = launch();
        answer(splash, PackageManager.PERMISSION_DENIED);
        assertEquals("Allow Permission For Download", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void afterAnEarlierRefusalTheRationaleComesWithTheRequest() {
        // Set before launch, because the rationale check happens during setup().
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], true);
        launch();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Write External Storage permission"));
    }

    @Test
    public void noNetworkStopsThere() {
        SplashActivity splash = launch();
        ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before answering, so the network check made after the grant
        // sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answer(splash, PackageManager.PERMISSION_GRANTED);
        assertEquals("Please Connect Internet", ShadowToast.getTextOfLatestToast());
        // No key is stored, so the key step was never reached.
        assertFalse(prefs.contains("key"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void keyFromUrlKeepsTheLastElementThenOpensMain() throws Exception {
        SplashActivity splash = launch();
        // Two elements both carry "soundcloud"; only "last" is expected to remain stored, the
        // value of the final element.
        new SplashDataCallback(splash).onResponse(new JSONArray("[{\"soundcloud\":\"first\"},{\"soundcloud\":\"last\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("last", prefs.getString("key", null));
        assertMainStarted(splash);
    }

    @Test
    public void keyFromUrlWithoutSoundcloudKeepsTheKeyBeforeAndOpensMain() throws Exception {
        SplashActivity splash = launch();
        // The second element has no "soundcloud" field, so "first", stored from the first element,
        // is expected to stay.
        new SplashDataCallback(splash).onResponse(new JSONArray("[{\"soundcloud\":\"first\"},{\"other\":\"x\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first", prefs.getString("key", null));
        assertMainStarted(splash);
    }
}
