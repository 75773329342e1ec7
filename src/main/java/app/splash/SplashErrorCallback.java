package app.splash;

import b.a.b.q;
import b.a.b.u;

import piaf.music.online.down.SplashActivity;

/**
 * Does nothing with the error; the activity argument is not kept.
 */
public class SplashErrorCallback implements q.a_2 {
  public SplashErrorCallback(SplashActivity activity) {}

  @Override
  public void a(u error) {
  }
}
