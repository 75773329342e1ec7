/*
 * Startup screen that, once storage permission is granted, checks for an active non-VPN network
 * and then resolves the key. Because it extends MainActivity, its onCreate first runs the full
 * main setup, including navigation and the banner ad, before the splash layout replaces the
 * content view. When getSoundcloudKey yields a URL, the URL is fetched with Volley and handled by
 * SplashDataCallback or SplashErrorCallback. A plain key is instead saved under "key" in MY_PREF,
 * and SplashToMainAction is passed to showInterstitial.
 */
package piaf.music.online.down;


import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import app.splash.SplashDataCallback;
import app.splash.SplashErrorCallback;
import app.splash.SplashToMainAction;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import piaf.music.online.dow.R;

public class SplashActivity extends MainActivity {

    /**
     * Stays at most 1: a first launch stores 1 under "415", and later launches leave it unchanged.
     */
    public int launchCount;
    public final static int initialValue = 0;

    /**
     * Each check that fails shows a toast and returns, so nothing is fetched and nothing retries
     * by itself.
     */
    public void checkConnectionAndLoad() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is treated the same
        // as disconnected.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(this, "Please Connect Internet", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean vpn = false;
        try {
            List<NetworkInterface> networkList = Collections.list(NetworkInterface.getNetworkInterfaces());
            String vpnInterfaceName = "";
            for (NetworkInterface networkInterface : networkList) {
                if (networkInterface.isUp())

                    vpnInterfaceName = networkInterface.getName();

                Log.d("DEBUG", "IFACE NAME: " + vpnInterfaceName);
                // A name containing tun, ppp or pptp marks a VPN, and the scan stops at the first
                // match.
                if (vpnInterfaceName.contains("tun") || vpnInterfaceName.contains("ppp") || vpnInterfaceName.contains("pptp")) {

                    vpn = true;
                    break;
                }

            }

        } catch (SocketException e1) {
            e1.printStackTrace();
        }


        if (vpn) {
            //Connected to VPN Network
            Toast.makeText(this, "Please Use Internet Secure Connection", Toast.LENGTH_SHORT).show();
            return;
        }

        String key = getSoundcloudKey();
        if (key.startsWith("http")) {
            // The decoded value is a URL; request the key from it
            Volley.newRequestQueue(this).add(new JsonArrayRequest(Request.Method.GET, getSoundcloudKey(), null, new SplashDataCallback(this), new SplashErrorCallback(this)));
        } else {
            // A plain key is saved for getSavedKey; SplashToMainAction then runs when the
            // interstitial closes or fails to load.
            SharedPreferences prefs = getSharedPreferences("MY_PREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key", getSoundcloudKey());
            editor.apply();
            showInterstitial(new SplashToMainAction(this));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited onCreate sets the main layout, navigation and banner first; the
        // setContentView below then replaces that layout with the splash one.
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setContentView(R.layout.activity_splash);

        // The returned value is discarded; checkConnectionAndLoad decodes the key again when it
        // runs.
        getSoundcloudKey();
        // Loading starts only once storage permission is granted, here or in
        // onRequestPermissionsResult. If a rationale is due, it is shown before the request.
        int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            checkConnectionAndLoad();

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(SplashActivity.this, "Write External Storage permission allows us to do store Music. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }


        // Replaces the cookie handler installed by the inherited onCreate with a fresh in-memory
        // CookieManager.
        CookieHandler.setDefault(new CookieManager());

        launchCount = Aplication.context.getSharedPreferences("MY_PREF", MODE_PRIVATE)
                .getInt("415", 0);
        // With nothing stored, the read gives 0, so 1 is written; once 1 is stored, the condition
        // fails and nothing is written.
        if (launchCount < 1) {
            launchCount++;
            SharedPreferences prefs = Aplication.context.getSharedPreferences("MY_PREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("415", launchCount);
            editor.apply();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onCreate. Only a grant starts checkConnectionAndLoad;
        // a denial or an empty result just shows a toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkConnectionAndLoad();
                } else {
                    Toast.makeText(this, "Allow Permission For Download", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
