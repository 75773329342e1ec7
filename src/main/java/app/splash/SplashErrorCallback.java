/*
 * Receives a failed Volley request and does nothing: no preference is written and no screen change
 * starts here.
 */
package app.splash;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import piaf.music.online.down.SplashActivity;

public class SplashErrorCallback implements Response.ErrorListener {
  public SplashErrorCallback(SplashActivity activity) {}

  @Override
  public void onErrorResponse(VolleyError error) {
  }
}
