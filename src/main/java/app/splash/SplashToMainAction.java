/*
 * Runs when the interstitial completes. It starts MainActivity with the context held in
 * Aplication.context, then finishes the splash so that going back from the main screen does not
 * return to it.
 */
package app.splash;

import android.content.Intent;

import app.db.OnCompleteListener;

import piaf.music.online.down.Aplication;
import piaf.music.online.down.MainActivity;
import piaf.music.online.down.SplashActivity;

public class SplashToMainAction implements OnCompleteListener {
  public final SplashActivity activity;

  public SplashToMainAction(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete() {
    Intent intent = new Intent(Aplication.context, MainActivity.class);
    activity.startActivity(intent);
    activity.finish();
  }
}
