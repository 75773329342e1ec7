/*
 * Checks MainActivity's home screen through Device.start(): the fragment the bottom navigation
 * shows for each tab, the genre list and its tap, and the toolbar's overflow actions. Screens are
 * read back with Device.screen(), which idles the main looper first, so each navigation settles
 * before its assertion.
 */
package piaf.music.online.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import piaf.music.online.dow.R;
import piaf.music.online.down.ui.FavoriteFragment;
import piaf.music.online.down.ui.HomeFragment;
import piaf.music.online.down.ui.MusicFragment;
import piaf.music.online.down.ui.SearchFragment;

/** Jobs 3, 4 and 13: the main screen, its bottom navigation, the genre list and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomNavigationReachesEveryScreen() {
        MainActivity main = Device.start();
        assertTrue(Device.screen(main) instanceof HomeFragment);
        assertNotNull(main.findViewById(R.id.adView));
        // The appcompat action bar is looked up as a Toolbar, so its inflated menu can be searched
        // for the search item.
        Toolbar actionBar = main.findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull(actionBar.getMenu().findItem(R.id.action_searchBtn));
        BottomNavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.navigation_music);
        assertTrue(Device.screen(main) instanceof MusicFragment);
        navigation.setSelectedItemId(R.id.navigation_favorite);
        assertTrue(Device.screen(main) instanceof FavoriteFragment);
    }

    @Test
    public void genreTapOpensItsSearch() {
        MainActivity main = Device.start();
        RecyclerView genres = main.findViewById(R.id.recyclerView);
        // Waiting for more than three laid-out rows guarantees child 3 exists before it is read
        // and clicked.
        Device.waitFor(() -> genres.getChildCount() > 3);
        assertEquals(6, genres.getAdapter().getItemCount());
        assertEquals("Rock", ((TextView) genres.getChildAt(0)).getText().toString());
        assertEquals("Jazz", ((TextView) genres.getChildAt(3)).getText().toString());
        genres.getChildAt(3).performClick();
        // The tapped label Jazz becomes a lower-case genres filter stored on the activity.
        assertEquals("&genres=jazz", main.searchQuery);
        assertTrue(Device.screen(main) instanceof SearchFragment);

        // After going back, Home's adapter must again hold all six genres.
        Navigation.findNavController(main, R.id.nav_host_fragment).popBackStack();
        HomeFragment home = (HomeFragment) Device.screen(main);
        assertEquals(6, home.recyclerView.getAdapter().getItemCount());
    }

    /**
     * Reads a dialog's heading from appcompat's alertTitle view, where AlertDialog puts its title.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void optionsMenuSharesRatesAndShowsThePolicies() {
        MainActivity main = Device.start();
        Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // overflow menu.
        menu.performIdentifierAction(R.id.shared, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share goes through a chooser, so the ACTION_SEND intent is the one wrapped in the
        // chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=piaf.music.online.dow",
                share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.rated, 0);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate This App!", title(rate));
        // The market link is started only after the positive button's click and an idle. It is
        // read back as the data string of the next started activity.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("market://details?id=piaf.music.online.dow",
                shadowOf(main).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.privacy, 0);
        // Each of the last two items must show a dialog with its own title; getLatestDialog
        // returns the one shown most recently.
        assertEquals("Privacy Policy", title(ShadowDialog.getLatestDialog()));
        menu.performIdentifierAction(R.id.disclaimer, 0);
        assertEquals("Disclaimer", title(ShadowDialog.getLatestDialog()));
    }
}
