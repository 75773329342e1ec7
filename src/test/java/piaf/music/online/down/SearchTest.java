/*
 * Tests the search path of MainActivity against the local SoundCloudServer. It covers submitting
 * queries from the search box, loading and paging results in SearchFragment, opening Playing from
 * a row and returning, and the empty outcomes for a missing size or a wrong key. search() opens
 * the fragment through MainActivity.openSearch with a raw query suffix such as &genres=rock.
 * Results arrive asynchronously, so tests wait with Device.waitFor or settle() before reading
 * rows.
 */
package piaf.music.online.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piaf.music.online.dow.R;
import piaf.music.online.down.ui.PlayingFragment;
import piaf.music.online.down.ui.SearchFragment;

/** Jobs 5, 6 and 7: the search box, the result list against the server, and a tap on a row. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void serve() throws Exception {
        Device.serve();
        // Duration texts such as 03:17 are asserted as fixed strings, so the default time zone is
        // pinned to UTC before any screen formats them.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private static SearchFragment search(MainActivity main, String query) {
        main.openSearch(main.findViewById(R.id.nav_host_fragment), query);
        return (SearchFragment) Device.screen(main);
    }

    @Test
    public void everyThirdSubmitShowsTheInterstitialFirst() {
        MainActivity main = Device.start();
        for (String query : new String[] {"rock", "jazz"}) {
            // Passing true as the second argument submits the query. The activity stores it as &q=
            // plus the text and shows SearchFragment.
            main.searchView.setQuery(query, true);
            Device.idle();
            assertEquals("&q=" + query, main.searchQuery);
            assertTrue(Device.screen(main) instanceof SearchFragment);
        }
        assertNull(main.interstitialAd);
        // The third submit is held back: the stored query is still jazz until the looper runs.
        // Only then does blue replace it, with interstitialAd now set.
        main.searchView.setQuery("blue", true);
        assertEquals("&q=jazz", main.searchQuery);
        Device.idle();
        assertTrue(main.interstitialAd != null);
        assertEquals("&q=blue", main.searchQuery);
        assertTrue(Device.screen(main) instanceof SearchFragment);
    }

    @Test
    public void resultsPageInWhileScrolling() {
        MainActivity main = Device.start();
        SearchFragment search = search(main, "&genres=rock");
        // Row 0 is track 1001, which PlayingTest's open() gives 15300 likes, 197404 ms and 1195074
        // bytes. Here these show as 15.3k, 03:17 (197 s) and 1.2Mb.
        Device.waitFor(() -> search.tracks.size() == 20);
        Device.waitFor(() -> search.rv.getChildCount() > 0);
        assertEquals(View.GONE, search.avi.getVisibility());
        View row = search.rv.getChildAt(0);
        assertEquals("Rock the Harbour", Device.text(row, R.id.tx_title));
        assertEquals("15.3k", Device.text(row, R.id.tx_like));
        assertEquals("03:17", Device.text(row, R.id.tx_duration));
        assertEquals("1.2Mb", Device.text(row, R.id.tx_size));

        String url = search.url; // the service refuses the next page once, then serves it
        search.url = url.replace("client_id=" + main.getSavedKey(), "client_id=wrong");
        // Scrolling to the last of the 20 rows asks for the next page. With the key broken the
        // request fails, loading ends and offset stays 0.
        search.rv.scrollToPosition(19);
        Device.idle();
        assertTrue(search.isLoading);
        Device.waitFor(() -> !search.isLoading);
        assertEquals(0, search.offset);
        search.url = url;
        // Scrolling back to the top and down again triggers a second request, this time with the
        // correct key.
        search.rv.scrollToPosition(0);
        Device.idle();
        search.rv.scrollToPosition(19);
        Device.idle();
        assertTrue(search.isLoading);
        Device.waitFor(() -> search.tracks.size() == 24);
        // The second page adds four tracks, starting with id 1021.
        assertEquals(1021, search.tracks.get(20).id);
        // idle() runs only tasks already due, so the looper clock is moved three seconds to run
        // delayed work. Only after that must isLoading be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(search.isLoading);
    }

    @Test
    public void tapOnAResultOpensPlayingAndBackShowsTheSameList() {
        MainActivity main = Device.start();
        SearchFragment search = search(main, "&genres=rock");
        Device.waitFor(() -> search.rv.getChildCount() > 1);
        search.rv.getChildAt(1).performClick();
        assertTrue(Device.screen(main) instanceof PlayingFragment);
        assertEquals("1002", main.songUrl);
        assertEquals("Gravel Road Rock", main.songTitle);
        assertEquals("http://api.soundcloud.com/artwork/1002.png", main.songImage);

        // A second search is pushed, then two pops drop it and the Playing screen. That must bring
        // back the original fragment instance with its 20 rows, the spinner hidden and the rock
        // URL.
        main.openSearch(main.findViewById(R.id.nav_host_fragment), "&q=lantern");
        NavController navigation = Navigation.findNavController(main, R.id.nav_host_fragment);
        navigation.popBackStack();
        navigation.popBackStack();
        assertSame(search, Device.screen(main));
        settle();
        assertEquals(20, search.tracks.size());
        assertEquals(View.GONE, search.avi.getVisibility());
        assertTrue(search.url.endsWith("&genres=rock"));
    }

    @Test
    public void aTrackWithoutSizeIsListedAsZero() {
        MainActivity main = Device.start();
        SearchFragment search = search(main, "&genres=ambient");
        Device.waitFor(() -> search.rv.getChildCount() == 1);
        // The single ambient track has no size, and its row must still show 0.0Mb with the spinner
        // hidden.
        assertEquals("0.0Mb", Device.text(search.rv.getChildAt(0), R.id.tx_size));
        assertEquals(View.GONE, search.avi.getVisibility());
    }

    @Test
    public void wrongKeyLeavesTheListEmptyAndStopsTheSpinner() {
        MainActivity main = Device.start();
        // With the saved key set to wrong, no tracks arrive and the spinner still stops.
        main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putString("key", "wrong").commit();
        SearchFragment search = search(main, "&genres=rock");
        settle();
        assertEquals(0, search.tracks.size());
        assertEquals(View.GONE, search.avi.getVisibility());
    }

    /** Gives the server a second to answer whatever was asked. */
    private static void settle() {
        // Fifty rounds of a 20 ms sleep and a looper idle, about one second in all.
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Device.idle();
        }
    }
}
