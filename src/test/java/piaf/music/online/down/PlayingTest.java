/*
 * Tests the Playing screen against the local SoundCloudServer: playing and stopping the streamed
 * preview, the favourite toggle, downloading and its point count, the rewarded-video path when
 * points run out, and the rate and share buttons. Each test starts the server, makes every media
 * source report 197404 ms and launches MainActivity. open() then shows track 1001 by calling
 * MainActivity.openPlaying, as a tapped row does. Points are read from the MY_PREF preferences;
 * they start at 5 and drop to 4 after one download.
 */
package piaf.music.online.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.navigation.Navigation;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.db.FaveDatabase;
import piaf.music.online.dow.R;
import piaf.music.online.down.ui.PlayingFragment;

/** Jobs 8, 9 and 11 on the Playing screen: preview playback, the favourite and the download. */
@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        Device.serve();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(197404, 0));
        main = Device.start();
    }

    /** Opens Playing with search result 1001 of the server's catalogue, as a tap on its row does. */
    private PlayingFragment open() {
        // The string arguments carry the id, title, duration in ms, size in bytes, likes, artwork
        // link and like label. The duration and size come back as tickInterval and as the
        // downloaded file's length.
        main.openPlaying(main.findViewById(R.id.nav_host_fragment), "1001", "Rock the Harbour", "197404",
                "1195074", "15300", "http://api.soundcloud.com/artwork/1001.png", "Like : 15.3k");
        return (PlayingFragment) Device.screen(main);
    }

    /**
     * Identifies the icon an ImageView shows by the resource id its drawable was created from,
     * through Robolectric's drawable shadow.
     */
    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void tapPlayAndWait(PlayingFragment playing) {
        playing.playButton.performClick();
        // Playback is not under way right after the click, so this polls the looper until the
        // player reports playing, then expects the now-playing label.
        Device.waitFor(() -> main.mediaPlayer != null && main.mediaPlayer.isPlaying());
        assertEquals(playing.nowPlayingLabel, playing.statusText.getText().toString());
    }

    @Test
    public void playStreamsTheTrackUntilTappedAgain() {
        PlayingFragment playing = open();
        // 197404 ms divided by 100, with the remainder dropped, gives the expected 1974.
        assertEquals(1974, playing.tickInterval);
        playing.playButton.performClick();
        // Before the looper runs, the tap alone must show the buffering label and swap the button
        // to pause.
        assertEquals(playing.bufferingLabel, playing.statusText.getText().toString());
        assertEquals(R.drawable.ic_pause, shown(playing.playButton));
        Device.waitFor(() -> main.mediaPlayer.isPlaying());
        // The stream URL joins the track id with the client_id saved on the activity.
        assertEquals("https://api.soundcloud.com/tracks/1001/stream?client_id="
                + main.getSavedKey(), playing.streamUrl);
        assertEquals("Now Playing\n\nRock the Harbour\nLike : 15.3k", playing.statusText.getText().toString());
        assertTrue(playing.midImage.getAnimation().hasStarted());
        Device.waitFor(() -> playing.progressBar.getProgress() > 0);

        // A second tap stops playback: the static isPlaying flag clears, the activity drops its
        // player and the button returns to play.
        playing.playButton.performClick();
        assertFalse(PlayingFragment.isPlaying);
        assertNull(main.mediaPlayer);
        assertEquals(R.drawable.ic_play, shown(playing.playButton));
    }

    @Test
    public void noOldPlayerPlaysOnAfterAStopOrAnotherSong() {
        PlayingFragment playing = open();
        // The stop comes before the looper runs, while the first player is still buffering, and
        // that player must not start afterwards.
        playing.playButton.performClick();
        MediaPlayer buffering = main.mediaPlayer;
        playing.playButton.performClick();
        Device.idle();
        assertFalse(buffering.isPlaying());
        assertNull(main.mediaPlayer);

        // Two playSong calls in a row: after idling, only the newer player may be playing.
        main.playSong("https://api.soundcloud.com/tracks/1001/stream", null);
        MediaPlayer first = main.mediaPlayer;
        main.playSong("https://api.soundcloud.com/tracks/1033/stream", null);
        Device.idle();
        assertFalse(first.isPlaying());
        assertTrue(main.mediaPlayer.isPlaying());
    }

    @Test
    public void everyThirdPlayShowsTheInterstitialFirst() {
        PlayingFragment playing = open();
        // Two full play-and-stop rounds leave interstitialAd unset; the third play is expected to
        // create it.
        for (int play = 0; play < 2; play++) {
            tapPlayAndWait(playing);
            playing.playButton.performClick();
        }
        assertNull(main.interstitialAd);
        tapPlayAndWait(playing);
        assertNotNull(main.interstitialAd);
        playing.playButton.performClick();
    }

    @Test
    public void leavingTheScreenStopsPlayback() {
        PlayingFragment playing = open();
        tapPlayAndWait(playing);
        // Navigating to another tab while a track plays must stop playback, just as the stop tap
        // does.
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.navigation_favorite);
        Device.idle();
        assertFalse(PlayingFragment.isPlaying);
        assertNull(main.mediaPlayer);
    }

    @Test
    public void favouriteSavesAndRemovesTheTrack() {
        PlayingFragment playing = open();
        assertEquals(R.drawable.ic_favorite_border, shown(playing.favoriteButton));
        playing.favoriteButton.performClick();
        assertEquals("Favorite Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, shown(playing.favoriteButton));
        // The saved favourite is read back from FaveDatabase with id 1001, and a second tap must
        // empty the table again.
        assertEquals(1001, new FaveDatabase(main).loadFaves().get(0).id);

        playing.favoriteButton.performClick();
        assertEquals("Remove Success", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border, shown(playing.favoriteButton));
        assertTrue(new FaveDatabase(main).loadFaves().isEmpty());
    }

    @Test
    public void downloadSavesTheStreamForOnePoint() throws Exception {
        PlayingFragment playing = open();
        assertEquals(View.VISIBLE, playing.downloadButton.getVisibility());
        playing.downloadButton.performClick();
        // The progress dialog shows at once, and waitFor then idles until the fragment's count
        // drops from 5 to 4.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        Device.waitFor(() -> playing.downloadPoints == 4);
        assertEquals(4, main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("POINT", 0));
        assertEquals("Download Point : 4", playing.pointText.getText().toString());
        File file = new File(Environment.getExternalStorageDirectory(), "Music/MusicDownloader/Rock the Harbour.mp3");
        // The saved file must be as long as the size passed to openPlaying, 1195074 bytes.
        assertEquals(1195074, file.length());
        try (FileInputStream in = new FileInputStream(file)) {
            in.skip(1000);
            // The byte at offset 1000 must be (1001 + 1000) & 0xFF, that is 2001 − 1792 = 209,
            // which ties the file's content to track 1001.
            assertEquals((1001 + 1000) & 0xFF, in.read());
        }
    }

    @Test
    public void leavingDuringTheDownloadStillTakesThePoint() {
        PlayingFragment playing = open();
        playing.downloadButton.performClick();
        // Going back while the download runs, then flushing the transaction, detaches the
        // fragment, as the null activity confirms. The point must still be taken and the success
        // toast shown.
        Navigation.findNavController(main, R.id.nav_host_fragment).popBackStack();
        main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().executePendingTransactions();
        assertNull(playing.getActivity());
        Device.waitFor(() -> main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("POINT", 0) == 4);
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadSaysSoAndTakesNoPoint() {
        // With the saved key set to wrong, the download must end with the failure toast, and both
        // the fragment's count and the stored POINT stay at 5.
        main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putString("key", "wrong").commit();
        PlayingFragment playing = open();
        playing.downloadButton.performClick();
        Device.waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, playing.downloadPoints);
        assertEquals(5, main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("POINT", 5));
    }

    @Test
    public void noPointsOfferTheVideoAndARewardGivesFive() {
        // With POINT at 0, the screen shows the info text and the video icon on the download
        // button, and a tap opens no download dialog.
        main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("POINT", 0).commit();
        PlayingFragment playing = open();
        assertEquals(View.VISIBLE, playing.infoText.getVisibility());
        assertEquals(R.drawable.ic_subscriptions_black_24dp, shown(playing.downloadButton));
        playing.downloadButton.performClick();
        Device.idle();
        assertNull(ShadowAlertDialog.getLatestDialog());

        // Calling onRewarded directly, with a null reward item, must credit five points, hide the
        // info text and restore the download icon.
        playing.onRewarded(null);
        assertEquals(5, main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("POINT", 0));
        assertEquals(View.INVISIBLE, playing.infoText.getVisibility());
        assertEquals(R.drawable.ic_file_download_black_24dp, shown(playing.downloadButton));
    }

    @Test
    public void downloadWithoutPermissionAsksForIt() {
        // With storage denied, the tap must request WRITE_EXTERNAL_STORAGE from the activity and
        // leave the points at 5.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayingFragment playing = open();
        playing.downloadButton.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(5, playing.downloadPoints);
    }

    @Test
    public void rateAndShareButtonsOpenTheDialogAndTheChooser() {
        PlayingFragment playing = open();
        playing.rateButton.performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        playing.shareButton.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }
}
