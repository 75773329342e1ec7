/*
 * Hosts the bottom-navigation screens and the state they share: the chosen song's details, the
 * search query, one MediaPlayer, and play and search counters persisted in the MY_PREF
 * preferences. openPlaying and openSearch write their arguments into public fields before
 * navigating, since navigation carries no arguments. Toolbar searches pass through the search
 * counter, which decides when an interstitial ad comes first. playSong and showInterstitial report
 * their end through an OnCompleteListener, and stopPlayer frees the player that playSong creates.
 */
package piaf.music.online.down;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.db.OnCompleteListener;
import app.splash.DialogConfirmListener;
import app.splash.DialogDismissListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;

import piaf.music.online.dow.R;

public class MainActivity extends AppCompatActivity {

    public AppBarConfiguration appBarConfiguration;
    public MediaPlayer mediaPlayer;

    /**
     * Defaults used until openPlaying overwrites them; duration, likes and size are kept as strings.
     */
    public String songTitle = "Song Title", songInfo = "Song Info",
            songDuration="400000", songLikes="100",
            songSize = "0", songImage, songUrl, searchQuery;
    public AdView adView;
    public SearchView searchView;
    public InterstitialAd interstitialAd;
    public int playCount;
    public int searchCount,searchCountSnapshot;

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Returns what SplashActivity saved under "key", or the empty default when nothing is stored.
     * It reads through Aplication.context, so it works only after the application's onCreate has
     * run.
     */
    public String getSavedKey() {
        SharedPreferences prefs = Aplication.context.getSharedPreferences("MY_PREF", MODE_PRIVATE);
        return prefs.getString("key", "");
    }

    /**
     * Writes the incremented field under INTPLAY with apply, which saves asynchronously. The
     * stored value is not read first, so the field's current value plus one overwrites whatever
     * was stored.
     */
    public void incrementPlayCount() {
        playCount++;
        SharedPreferences prefs = Aplication.context.getSharedPreferences("MY_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INTPLAY", playCount);
        editor.apply();
    }

    /**
     * Same pattern under INTSEARCH. openPlaying also calls this, so opening a song advances the
     * counter that decides when a search shows an interstitial.
     */
    public void incrementSearchCount() {
        searchCount++;
        SharedPreferences prefs = Aplication.context.getSharedPreferences("MY_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INTSEARCH", searchCount);
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and rate start their own flows, while privacy and disclaimer show fixed HTML
        // dialogs. In every case the value returned comes from the superclass call.
        if (item.getItemId() == R.id.shared) {
            shareApp();
        } else if (item.getItemId() == R.id.rated) {
            showRateDialog();
        }
        else if (item.getItemId() == R.id.privacy) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Privacy Policy");
            builder.setMessage(Html.fromHtml(
                    "<html><MainActivity>1.</MainActivity> Our policy is not to collect or store any personal information about the users of our Android Applications.<br/><br/><MainActivity>2.</MainActivity> Our Applications do not collect and send any personal information to us.<br/><br/><MainActivity>3.</MainActivity> Our <u>free to use</u> Applications may display <u>admob, by Google</u> banner advertising. Our applications link to the admob advertising service, using their application interface. The collection and use of personal data by the admob service is covered by the <u>admob, by Google</u> privacy policy.  Please see their privacy policy (http://www.admob.com/home/privacy). Our Applications link with the admob service making use of TRG7690 minimal interface that permits the display of banner advertising. Our Applications do not provide any of your personal information to the admob service (MainAdapter.MainConnect. we do not tell admob anything about you, to enable them to target advertising based on your profile). Our applications include access permissions (MainAdapter.MainConnect. internet access) in order to display the admob advertising.<br/><br/><MainActivity>4.</MainActivity> We have access to limited and anonymous statistical information about the use of our Applications from Google Play and admob by Google.<br/><br/><MainActivity>5.</MainActivity> We may store and use for business purposes any information that is received by email, etc. We will manage this information in accordance with the ID Data Protection Act and ID law.</html>"
            ));
            builder.setNeutralButton("Ok", new DialogDismissListener(this));
            builder.create().show();
        } else if (item.getItemId() == R.id.disclaimer) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Disclaimer");
            builder.setMessage(Html.fromHtml(
                    "<html>This is an unofficial apps free for Download.<br/><br/>This apps and its content are not officially endorsed or produced by, nor associated with or affiliated with the music artist(s)or any associated entities of the artist(s), such as management or record label.<br/><br/>All trademarks and copyrights are property of their respective owners. This application has ads that comply with Google Play Policy and Please support the artists and their companies.</html>"
            ));
            builder.setNeutralButton("Ok", new DialogConfirmListener(this));
            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes the SOUNDCLOUD_KEY resource from Base64 as UTF-8 text. If that text starts with
     * "http", the decoded URL is returned; otherwise the resource string itself, not its decoding,
     * is returned as the key. SplashActivity branches on the same prefix. Resource text that is
     * not valid Base64 makes decode throw IllegalArgumentException.
     */
    public String getSoundcloudKey() {
        byte[] valueDecoded = Base64.decode(getString(R.string.SOUNDCLOUD_KEY), Base64.DEFAULT);
        String decoded = new String(valueDecoded, StandardCharsets.UTF_8);
        if (decoded.startsWith("http")) {
            return decoded;
        } else {
            return getString(R.string.SOUNDCLOUD_KEY);
        }
    }

    /**
     * navigate gets no argument bundle, so the song details reach the playing destination only
     * through these fields, which is why they are assigned before navigating. Duration, size and
     * likes stay strings, as handed in.
     */
    public void openPlaying(View view, String url, String title, String duration, String size,
                              String likes, String img, String info) {
        incrementSearchCount();
        songUrl = url;
        songTitle = title;
        songDuration = duration;
        songSize = size;
        songLikes = likes;
        songImage = img;
        songInfo = info;

        // Resolved from the given view, so the view must sit inside the nav host's hierarchy, or
        // findNavController throws IllegalStateException.
        NavController navController =
                Navigation.findNavController(view);
        navController.navigate(R.id.navigation_playing);
    }

    /**
     * query is stored as given; the toolbar path passes a ready "&q=" parameter, not bare text.
     */
    public void openSearch(View view, String query) {
        searchQuery = query;
        NavController navController =
                Navigation.findNavController(view);
        navController.navigate(R.id.navigation_search);
    }

    /**
     * If a player exists, playing, preparing or completed, stopPlayer releases and drops it, then
     * the call recurses once. The recursion takes the else branch because mediaPlayer is now null.
     */
    public void playSong(final String url,final  OnCompleteListener listener) {
        if (mediaPlayer != null) {
            stopPlayer();
            playSong(url,listener);
        } else {
            // Each call builds a new player; any previous one has already been released by the
            // branch above.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(url);
                // Preparation runs in the background and this call returns at once, so playback
                // starts only in onPrepared below.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A failed setDataSource is only logged; the unprepared player stays in
                // mediaPlayer until the next playSong or stopPlayer releases it.
                e.printStackTrace();
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Repeats call playSong again with the same listener, so onComplete fires each
                    // time a prepared track starts, not only the first time.
                    mp.start();
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            // On completion the same url is played again on a new player, the completed one being
            // released, so a track repeats until another is chosen or stopPlayer runs.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playSong(url, listener);
                }
            });

        }

    }

    /**
     * Rate opens this package's store page through a market details URI; Later has an empty
     * handler, so the dialog just closes.
     */
    public void showRateDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Rate This App!");
        alertDialog.setMessage("If you enjoy playing this app, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!");
        alertDialog.setPositiveButton("Rate",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent= new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="+getPackageName()));
                startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Later",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();

    }

    /**
     * Shares a plain-text store link for this package through the system chooser, which lets the
     * user pick the receiving app each time.
     */
    public void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share This App"));
    }

    /**
     * Builds and loads a new ad on every call, replacing the previous reference. The ad is shown
     * as soon as it loads. listener runs when the user closes the ad or when loading fails, so
     * callers continue either way; with a null listener nothing follows.
     */
    public void showInterstitial(final OnCompleteListener listener) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERESTIAL));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onComplete();
                }
            }

            // The error code is ignored; a failed load is treated the same as a closed ad.
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });

    }


    /**
     * Also stops a player that is still preparing, so it does not start afterwards; the player is
     * released either way.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset and release free the native player, and nulling the field makes playSong's
            // null test build a fresh one.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The initialization status is not used; the empty callback only satisfies the API.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_music, R.id.navigation_favorite,R.id.navigation_playing,R.id.navigation_search)
                .build();
        // The action bar and the bottom bar both follow this controller, so the shown title and
        // the selected bottom item track the same destination.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        // Installs a process-wide in-memory cookie store used by java.net HTTP connections.
        CookieHandler.setDefault(new CookieManager());

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The menu's search item must have an androidx SearchView as its action view, or this cast
        // throws ClassCastException.
        MenuItem searchMenuItem = menu.findItem(R.id.action_searchBtn);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // This local shadows the searchCount field, hence the MainActivity.this qualifiers
                // below; it holds the stored INTSEARCH value, or 0 if none.
                int searchCount = Aplication.context.getSharedPreferences("MY_PREF", MODE_PRIVATE)
                        .getInt("INTSEARCH", 0);
                // A stored value above 2 resets both the field and the store to 0. Tracing from 0:
                // the first submit sees 0 and stores 1, and the second sees 1 and stores 2. The
                // third sees 2 and shows the ad before storing 3. The fourth finds 3 above 2,
                // resets, and the cycle starts over. openPlaying also adds to the count.
                if (searchCount > 2) {
                    MainActivity.this.searchCount = 0;
                    SharedPreferences prefs = Aplication.context.getSharedPreferences("MY_PREF", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("INTSEARCH", MainActivity.this.searchCount);
                    editor.apply();
                }

                // The ad decision uses the in-memory field, not the stored value. The field starts
                // at 0 for each new activity, so a stored 1 or 2 triggers no ad until the field
                // itself reaches 2.
                searchCountSnapshot = MainActivity.this.searchCount;
                if (searchCountSnapshot >= 2) {
                    showInterstitial(new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            incrementSearchCount();
                            // The search screen receives the query already shaped as a "&q="
                            // parameter, found through the nav host view.
                            String filter = "&q="+query;
                            View view = getWindow().getDecorView().getRootView().findViewById(R.id.nav_host_fragment);
                            openSearch(view, filter);
                        }
                    });
                } else {
                    incrementSearchCount();
                    String filter = "&q="+query;
                    View view = getWindow().getDecorView().getRootView().findViewById(R.id.nav_host_fragment);
                    openSearch(view, filter);
                }
                // Returning true tells SearchView the submit was handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone does nothing; only a submit searches.
                return true;
            }
        });
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the code SplashActivity uses for its storage request; here a grant only asks
        // the user to press download again. An empty grantResults, as when the request is
        // interrupted, counts as denied.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Press Button Download Again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Allow Permission For Download", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
