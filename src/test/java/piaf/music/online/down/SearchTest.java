package piaf.music.online.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private static SearchFragment search(MainActivity main, String query) {
        main.openSearch(main.findViewById(R.id.nav_host_fragment), query);
        return (SearchFragment) Device.screen(main);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void everyThirdSubmitShowsTheInterstitialFirst() {
        MainActivity main = Device.start();
        for (String query : new String[] {"rock", "jazz"}) {
            main.searchView.setQuery(query, true);
            Device.idle();
            assertEquals("&q=" + query, main.searchQuery);
            assertTrue(Device.screen(main) instanceof SearchFragment);
        }
        assertNull(main.interstitialAd);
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
        Device.waitFor(() -> search.tracks.size() == 20);
        Device.waitFor(() -> search.rv.getChildCount() > 0);
        assertEquals(View.GONE, search.avi.getVisibility());
        View row = search.rv.getChildAt(0);
        assertEquals("Rock the Harbour", text(row, R.id.tx_title));
        assertEquals("15.3k", text(row, R.id.tx_like));
        assertEquals("03:17", text(row, R.id.tx_duration));
        assertEquals("1.2Mb", text(row, R.id.tx_size));

        search.rv.scrollToPosition(19);
        Device.idle();
        assertTrue(search.isLoading);
        Device.waitFor(() -> search.tracks.size() == 24);
        assertEquals(1021, search.tracks.get(20).id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(search.isLoading);
    }

    @Test
    public void tapOnAResultOpensPlaying() {
        MainActivity main = Device.start();
        SearchFragment search = search(main, "&q=lantern");
        Device.waitFor(() -> search.rv.getChildCount() == 2);
        search.rv.getChildAt(1).performClick();
        assertTrue(Device.screen(main) instanceof PlayingFragment);
        assertEquals("1033", main.songUrl);
        assertEquals("Blue Lantern", main.songTitle);
        assertEquals("http://api.soundcloud.com/artwork/1033.png", main.songImage);
    }

    @Test
    public void wrongKeyLeavesTheListEmpty() throws Exception {
        MainActivity main = Device.start();
        main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putString("key", "wrong").commit();
        SearchFragment search = search(main, "&genres=rock");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Device.idle();
        }
        assertEquals(0, search.tracks.size());
        assertEquals(View.VISIBLE, search.avi.getVisibility());
    }
}
