/*
 * Covers the Favourite and Music tabs of MainActivity on Robolectric. Each test gets a fresh
 * MainActivity from Device.start() in the @Before method and switches tabs through show(). It
 * either stores favourites through the Playing screen's button or writes files under the external
 * Music/MusicDownloader folder. It then checks the rows, the empty-state logo, and that a tapped
 * row opens Playing with its track.
 */
package piaf.music.online.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import piaf.music.online.dow.R;
import piaf.music.online.down.ui.FavoriteFragment;
import piaf.music.online.down.ui.MusicFragment;
import piaf.music.online.down.ui.PlayingFragment;

/** Jobs 10 and 12: the favourite tracks and the downloaded music, each opening Playing. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private MainActivity main;

    @Before
    public void start() {
        main = Device.start();
    }

    /**
     * Selects a bottom-navigation item and returns the fragment the nav host then shows. The cast
     * is unchecked, so the caller's chosen type must match the destination or the assignment
     * throws ClassCastException.
     */
    private <T> T show(int destination) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(destination);
        return (T) Device.screen(main);
    }

    private static String title(View row) {
        return Device.text(row, R.id.tx_title);
    }

    /**
     * Favourites a track the way a user would: it opens Playing with the given id and title, 2500
     * likes and an artwork link built from the id, then taps the heart. Two calls leave two
     * favourites, in call order.
     */
    private void favourite(String id, String title) {
        main.openPlaying(main.findViewById(R.id.nav_host_fragment), id, title, "200000", "3000000", "2500",
                "http://api.soundcloud.com/artwork/" + id + ".png", "info");
        ((PlayingFragment) Device.screen(main)).favoriteButton.performClick();
    }

    @Test
    public void noFavouriteShowsTheLogo() {
        FavoriteFragment favorites = show(R.id.navigation_favorite);
        assertEquals(View.VISIBLE, favorites.logoView.getVisibility());
        assertEquals(0, favorites.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void favouritesListNewestFirstAndOpenPlaying() {
        // Blue Lantern is favourited second, so newest-first order puts it in row 0. Rock the
        // Harbour goes in row 1, and its like count of 2500 is shown as 2.5k.
        favourite("1001", "Rock the Harbour");
        favourite("1033", "Blue Lantern");
        FavoriteFragment favorites = show(R.id.navigation_favorite);
        assertEquals(View.GONE, favorites.logoView.getVisibility());
        Device.waitFor(() -> favorites.recyclerView.getChildCount() == 2);
        assertEquals("Blue Lantern", title(favorites.recyclerView.getChildAt(0)));
        assertEquals("2.5k", ((TextView) favorites.recyclerView.getChildAt(1).findViewById(R.id.tx_like)).getText());
        // Tapping that row must navigate to Playing and hand MainActivity the id and title the
        // track was saved with.
        favorites.recyclerView.getChildAt(1).performClick();
        assertTrue(Device.screen(main) instanceof PlayingFragment);
        assertEquals("1001", main.songUrl);
        assertEquals("Rock the Harbour", main.songTitle);
    }

    @Test
    public void musicListsTheMp3FilesAndPlaysOne() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music/MusicDownloader");
        new File(folder, "live").mkdirs();
        // Three files of 3000 zero bytes. The upper-case .MP3 in a subfolder must be listed too
        // and notes.txt must not, which is why exactly two rows are awaited.
        for (String name : new String[] {"Rock the Harbour.mp3", "live/Encore.MP3", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(new byte[3000]);
            }
        }
        // The shadow retriever answers durations by path. 185000 ms is 185 s, shown as 03:05;
        // 5400000 ms is 5400 s, or 90 minutes, shown as 90:00.
        ShadowMediaMetadataRetriever.addMetadata(new File(folder, "Rock the Harbour.mp3").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        ShadowMediaMetadataRetriever.addMetadata(new File(folder, "live/Encore.MP3").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5400000");
        MusicFragment music = show(R.id.navigation_music);
        assertEquals(View.GONE, music.logoView.getVisibility());
        Device.waitFor(() -> music.recyclerView.getChildCount() == 2);
        View row = music.recyclerView.getChildAt(0);
        View other = music.recyclerView.getChildAt(1);
        // Compared as sets because the test does not fix which file lands in row 0.
        assertEquals(new HashSet<>(Arrays.asList("Rock the Harbour.mp3", "Encore.MP3")),
                new HashSet<>(Arrays.asList(title(row), title(other))));
        assertEquals("0.1Mb", ((TextView) row.findViewById(R.id.tx_size)).getText());
        assertEquals(new HashSet<>(Arrays.asList("03:05", "90:00")), new HashSet<>(Arrays.asList(
                Device.text(row, R.id.tx_duration), Device.text(other, R.id.tx_duration))));

        row.performClick();
        PlayingFragment playing = (PlayingFragment) Device.screen(main);
        // Row 0 must match the first entry of the fragment's songs list. The duration handed to
        // Playing must be the one registered for whichever file that row is.
        assertEquals(music.songs.get(0).path, main.songUrl);
        assertEquals(title(row).startsWith("Rock") ? "185000" : "5400000", main.songDuration);
        // ShadowMediaPlayer needs media info for a data source before it will prepare it; this
        // gives every source 60000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        playing.playButton.performClick();
        Device.waitFor(() -> main.mediaPlayer.isPlaying());
        assertEquals(main.songUrl, playing.streamUrl);
        // The second tap stops playback, so no player is left running when the test ends.
        playing.playButton.performClick();
    }
}
