/*
 * Plays a preview of the track chosen in MainActivity, lets the user save or remove it as a
 * favorite, and downloads it as an MP3. Each download spends a point, and a rewarded video ad
 * refills the points. onCreateView copies the track fields from MainActivity, builds the labels
 * and button handlers, and loads the rewarded ad; startPlayback then hands the stream URL and a
 * ProgressAnimator to MainActivity. Points and play counts live in the "MY_PREF" shared
 * preferences and favorites in the datafave table. isPlaying is static, so every instance of this
 * fragment shares it.
 */
package piaf.music.online.down.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.db.FaveDatabase;
import app.db.OnCompleteListener;
import app.playing.listener.ProgressAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import piaf.music.online.dow.R;
import piaf.music.online.down.Aplication;
import piaf.music.online.down.MainActivity;

public class PlayingFragment extends Fragment implements RewardedVideoAdListener {

    public ImageView               logoView;
    public TextView                statusText;
    public TextView                pointText;
    public TextView                infoText;
    public ImageView               playButton;
    public ImageView               downloadButton;
    public ImageView               favoriteButton;
    public ImageView               shareButton;
    public ImageView               rateButton;
    public ImageView               midImage;
    public ProgressBar             progressBar;
    /**
     * Static, so one rewarded ad object is shared across instances. Each onCreateView fetches the
     * instance again, sets this fragment as its listener and starts a new load.
     */
    public static RewardedVideoAd  rewardedAd;

    public FaveDatabase            favoriteDb;

    /**
     * Drives the play button's choice: false means a tap starts playback, true means a tap stops
     * it.
     */
    public static boolean          isPlaying = false;
    public boolean                 isFavorite = false;

    public int                     playCount;
    /**
     * Read from preference key "415" with a default of 0; a value below 1 hides the download
     * button.
     */
    public int                     rewardEnabled;

    public String                  trackId;
    public String                  trackTitle;
    public String                  duration;
    public String                  loveCount;
    public String                  trackInfo;
    public String                  fileSize;
    public String                  imageUrl;

    public String                  playLabel;
    public String                  bufferingLabel;
    public String                  nowPlayingLabel;
    public String                  streamUrl;

    public Handler                 handler;
    public long                    tickInterval;
    public Animation               rotateAnimation;
    public Animation.AnimationListener   animationListener;

    /**
     * The stop paths set this to 101, which the progress bar clamps to its maximum.
     */
    public int progress = 0;
    /**
     * Remaining downloads. It is read from preference "POINT" with a default of 5, lowered by one
     * per successful download and set back to 5 by a rewarded ad.
     */
    public int downloadPoints;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playing, container, false);
        rewardEnabled = Aplication.context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("415", 0);
        downloadPoints = Aplication.context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("POINT", 5);
        // The track fields are read from MainActivity, so this fragment must be hosted by
        // MainActivity and a song must be chosen there before this view is built.
        trackId = ((MainActivity) getActivity()).songUrl;
        trackTitle = ((MainActivity) getActivity()).songTitle;
        duration = ((MainActivity) getActivity()).songDuration;
        // duration must be a decimal string of milliseconds; "30000" gives a tickInterval of 300.
        // A null or non-numeric value makes parseLong throw here.
        tickInterval = Long.parseLong(duration) / 100;
        fileSize = ((MainActivity) getActivity()).songSize;
        loveCount = ((MainActivity) getActivity()).songLikes;
        imageUrl = ((MainActivity) getActivity()).songImage;
        trackInfo = ((MainActivity) getActivity()).songInfo;

        logoView = root.findViewById(R.id.logo_view);
        // An empty or missing track id shows the logo, but the rest of the screen is still built.
        if (null == trackId || trackId.isEmpty()) {
            logoView.setVisibility(View.VISIBLE);
        }
        statusText = root.findViewById(R.id.textView);
        pointText = root.findViewById(R.id.text_point);
        infoText = root.findViewById(R.id.text_info);
        playButton = root.findViewById(R.id.image_play);
        midImage = root.findViewById(R.id.image_mid);

        Glide.with(getActivity()).load(imageUrl).centerCrop().apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.mini_icon_disc).into(midImage);

        progressBar = root.findViewById(R.id.progressBar);
        // The three labels differ only in their first line. The screen starts on the play label,
        // and startPlayback switches to the buffering one.
        playLabel = "Play Preview\n\n" + trackTitle + "\n" + trackInfo;
        bufferingLabel = "Buffering...\n\n" + trackTitle + "\n" + trackInfo;
        nowPlayingLabel = "Now Playing\n\n" + trackTitle + "\n" + trackInfo;
        statusText.setText(playLabel);
        favoriteDb = new FaveDatabase(getActivity());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // The stored play counter is reset once it passes 2
                if (Aplication.context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("INTPLAY", 0) > 2) {
                    mainActivity.playCount = 0;
                    SharedPreferences.Editor editor = Aplication.context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit();
                    editor.putInt("INTPLAY", mainActivity.playCount);
                    editor.apply();
                }
                // The local copy of MainActivity's counter picks the branch below. With 0 or 1
                // earlier plays the track starts at once; from 2 on, an interstitial is shown
                // first. For example, with the stored counter at 3, it is reset to 0 and this tap
                // plays without an ad.
                playCount = mainActivity.playCount;

                if (!isPlaying && playCount >=2) {
                    ((MainActivity) getActivity()).showInterstitial(new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            startPlayback(PlayingFragment.this);
                            ((MainActivity) getActivity()).incrementPlayCount();
                        }
                    });
                } else if (!isPlaying && playCount < 2) {
                    startPlayback(PlayingFragment.this);
                    ((MainActivity) getActivity()).incrementPlayCount();
                } else {
                    // Tapping while playing or buffering stops playback. 101 lies just past 100,
                    // the top of a default ProgressBar. rotateAnimation is set only once playing.
                    isPlaying = false;
                    playButton.setImageResource(R.drawable.ic_play);
                    ((MainActivity) getActivity()).stopPlayer();
                    progress = 101;
                    progressBar.setProgress(progress);
                    if (rotateAnimation != null) {
                        rotateAnimation.cancel();
                    }
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });

        favoriteButton = root.findViewById(R.id.fave_bt);
        rateButton = root.findViewById(R.id.rate_bt);
        shareButton = root.findViewById(R.id.share_bt);
        downloadButton = root.findViewById(R.id.get_bt);

        if (rewardEnabled < 1) {
            downloadButton.setVisibility(View.GONE);
        }

        // Sets isFavorite and the heart icon from the database before the first tap, so the
        // favorite button knows whether to add or delete.
        refreshFavoriteState();
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFavorite selects insert or delete. Both paths end with refreshFavoriteState,
                // which rereads the table so the flag and icon follow what was actually stored.
                if (!isFavorite) {
                    // The keys match the datafave columns. The info text is not stored.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", trackId);
                    map.put("title", trackTitle);
                    map.put("duration", duration);
                    map.put("size", fileSize);
                    map.put("love", loveCount);
                    map.put("image", imageUrl);
                    SQLiteDatabase db = favoriteDb.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("id", map.get("id"));
                    values.put("title", map.get("title"));
                    values.put("duration", map.get("duration"));
                    values.put("size", map.get("size"));
                    values.put("love", map.get("love"));
                    values.put("image", map.get("image"));
                    // A failed insert returns -1 rather than throwing. The refresh then finds no
                    // row and keeps the button in the not-favorite state.
                    db.insert("datafave", null, values);
                    db.close();
                    Toast.makeText(getActivity(), "Favorite Saved", Toast.LENGTH_SHORT).show();
                    refreshFavoriteState();
                } else {
                    // Deletes every row with this track id, so duplicate rows are all removed at
                    // once.
                    favoriteDb.getWritableDatabase().execSQL("DELETE FROM datafave WHERE id=?",
                            new Object[]{String.valueOf(trackId)});
                    Toast.makeText(getActivity(), "Remove Success", Toast.LENGTH_SHORT).show();
                    refreshFavoriteState();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showRateDialog();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).shareApp();
            }
        });

        updateDownloadButton();

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        // The ad is loaded as soon as the view is built, so it can be shown once points run out.
        // This fragment receives the reward callbacks.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(getString(R.string.ADMOB_REWARDED_VIDEO), new AdRequest.Builder().build());

        return root;
    }

    /**
     * Switches the download button between two modes based on downloadPoints. At 0 it shows the
     * info text, and a tap shows the rewarded ad only if the ad has finished loading; otherwise it
     * hides the info text and a tap starts a download. It runs again after each successful
     * download and each reward, replacing the previous click listener every time.
     */
    public final void updateDownloadButton() {
        if (downloadPoints == 0) {
            infoText.setVisibility(View.VISIBLE);
            pointText.setText("Download Point : " + downloadPoints);
            downloadButton.setImageResource(R.drawable.ic_subscriptions_black_24dp);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardedAd.isLoaded()) {
                        rewardedAd.show();
                    }
                }
            });
        } else {
            infoText.setVisibility(View.INVISIBLE);
            pointText.setText("Download Point : " + downloadPoints);
            downloadButton.setImageResource(R.drawable.ic_file_download_black_24dp);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A track id that already ends in ".mp3" is used as the URL itself. Any other
                    // id is treated as a SoundCloud track number and turned into an API stream URL
                    // with the key MainActivity saved.
                    streamUrl = trackId.endsWith(".mp3") ? trackId : "https://api.soundcloud.com/tracks/" + trackId + "/stream?client_id=" + ((MainActivity) getActivity()).getSavedKey();
                    MainActivity activity = (MainActivity) getActivity();
                    // Without the permission, the tap only shows the rationale toast or the
                    // permission request, and nothing is downloaded.
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        new DownloadTask().execute();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        Toast.makeText(activity,
                                "Write External Storage permission allows us to do store Music. Please allow this permission in App Settings.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Request code 1 identifies this request to the activity's permission
                        // result callback.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    }
                }
            });
        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, and doInBackground downloads
     * streamUrl into <external storage>/Music/<app name without spaces>/<title>.mp3.
     * onProgressUpdate moves the dialog, and onPostExecute reports the outcome and spends one
     * point. A null tempfile after the background step is the failure signal.
     */
    public class DownloadTask extends AsyncTask {

        public ProgressDialog     progressDialog;
        public File               musicFile , tempfile = null;
        /**
         * Initialized when the task is constructed, which needs the fragment to be attached for
         * getString.
         */
        public String             folder_main = getString(R.string.app_name).replace(" ", "");

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setIcon(R.drawable.ic_file_download_black_24dp);
            progressDialog.setMessage(trackTitle +"\nDownload in progress\nPlease Wait!");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                URL url = new URL(streamUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.connect();
                con.getResponseCode();
                int length = con.getContentLength();
                musicFile = new File(Environment.getExternalStorageDirectory() +"/Music/" + folder_main);
                if (!musicFile.exists()){
                    musicFile.mkdirs();
                }
                // The file is named after the track title, so a second download of the same title
                // overwrites the first.
                String filename = trackTitle +".mp3";
                tempfile = new File(musicFile, filename);
                // Rejects a title whose resolved path falls outside the music folder, such as one
                // containing "../". The thrown IOException reaches the catch below, and the
                // download counts as failed.
                if (!tempfile.getCanonicalPath().startsWith(musicFile.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + filename);
                }
                if (!tempfile.exists())
                    tempfile.createNewFile();

                FileOutputStream  outputstream = new FileOutputStream(tempfile);
                InputStream inputstream = con.getInputStream();

                byte[] buffer = new byte[1024];
                int size = 0;
                long total = 0 ;

                while ((size = inputstream.read(buffer)) != -1) {
                    total = total + size;
                    // Percent done: with a length of 2,000,000 bytes and 500,000 read, (500000 *
                    // 100) / 2000000 = 25. total is a long, so multiplying by 100 does not
                    // overflow for large files. A length of 0 makes the division throw, which ends
                    // in the catch as a failure.
                    long fileSize = (total * 100) / length;
                    publishProgress((int) fileSize);
                    outputstream.write(buffer, 0, size);
                }

                outputstream.flush();
                outputstream.close();
                inputstream.close();

            } catch (Exception e) {
                e .printStackTrace();
                // Null marks failure for onPostExecute; any partly written file stays on disk.
                tempfile = null;
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            // values[0] is the boxed int passed to publishProgress, from 0 to 100 when the length
            // is known.
            progressDialog.setProgress((int) values[0]);
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs after doInBackground returns, also when it caught an exception and left
            // tempfile null; then no point is taken. The application context still serves when the
            // user has left this screen meanwhile.
            progressDialog.dismiss();
            if (tempfile == null) {
                Toast.makeText(Aplication.context, "Download Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(Aplication.context, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            // One point per successful download, saved to "MY_PREF" so the count survives
            // restarts. Reaching 0 switches the button to ad mode.
            downloadPoints -= 1;
            updateDownloadButton();
            SharedPreferences.Editor editor = Aplication.context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit();
            editor.putInt("POINT", downloadPoints);
            editor.apply();
        }
    }

    /**
     * Finds the rows in datafave with this track id and keeps the third column's value from the
     * last row. If no row matches, or that value is null, the track is shown as not favorite. The
     * database is opened and closed on each call.
     */
    public final void refreshFavoriteState() {
        SQLiteDatabase db = favoriteDb.getWritableDatabase();
        String query = "SELECT * FROM datafave WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(trackId)});
        String favorite = null;
        if (cursor.moveToFirst()) {
            do {
                favorite = cursor.getString(2);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        if (null == favorite) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border);
            isFavorite = false;
        }
        else {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
            isFavorite = true;
        }
    }

    /**
     * Called from both the interstitial listener and the direct-play branch. It marks playback as
     * started and shows the pause icon and buffering label before MainActivity starts the stream,
     * so a second tap during buffering goes to the stop branch.
     */
    public static void startPlayback(PlayingFragment playingFragment) {
        playingFragment.streamUrl = playingFragment.trackId.endsWith(".mp3") ? playingFragment.trackId : "https://api.soundcloud.com/tracks/" + playingFragment.trackId + "/stream?client_id=" + ((MainActivity) playingFragment.getActivity()).getSavedKey();
        isPlaying = true;
        playingFragment.playButton.setImageResource(R.drawable.ic_pause);
        playingFragment.statusText.setText(playingFragment.bufferingLabel);

        // The Handler is bound to the calling thread's looper and replaces any earlier one; the
        // stop paths clear its pending callbacks.
        playingFragment.handler = new Handler();
        ((MainActivity) playingFragment.getActivity()).playSong(playingFragment.streamUrl, new ProgressAnimator(playingFragment));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen stops playback and resets the shared static flag, so the next
        // PlayingFragment starts in the not-playing state.
        isPlaying = false;
        playButton.setImageResource(R.drawable.ic_play);
        ((MainActivity) getActivity()).stopPlayer();
        progress = 101;
        progressBar.setProgress(progress);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    /**
     * Playback is stopped both when the ad opens and when its video starts, so the preview and the
     * ad never play at once.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        ((MainActivity) getActivity()).stopPlayer();
    }

    @Override
    public void onRewardedVideoStarted() {
        ((MainActivity) getActivity()).stopPlayer();
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // A reward always sets the points back to 5 rather than adding to them, and saves them
        // under "POINT".
        downloadPoints = 5;
        updateDownloadButton();
        Activity activity = getActivity();
        SharedPreferences.Editor editor = activity.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit();
        editor.putInt("POINT", downloadPoints);
        editor.apply();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
