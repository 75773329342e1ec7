/*
 * Handles the JSON array that a Volley request returns on the splash screen. It saves a string
 * field of the elements to private preferences under "key", then shows an interstitial whose
 * completion opens the main screen.
 */
package app.splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

import piaf.music.online.down.SplashActivity;

public class SplashDataCallback implements Response.Listener<JSONArray> {

  public final SplashActivity activity;

  public SplashDataCallback(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(JSONArray response) {
    try {
      // Each element overwrites the same preference, so after a full parse the last element's
      // value is the one that remains; an empty array writes nothing.
      for (int i = 0; i < response.length(); i++) {
        String source = response.getJSONObject(i).getString("soundcloud");
        SharedPreferences preferences = activity.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key", source);
        editor.apply();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Reached also when an element does not parse; the key stored before it stays.
    activity.showInterstitial(new SplashToMainAction(activity));
  }
}
