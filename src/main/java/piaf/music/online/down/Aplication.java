/*
 * Stores the application instance in a static field at startup; MainActivity and SplashActivity
 * reach SharedPreferences through it.
 */
package piaf.music.online.down;

import android.app.Application;
import android.content.Context;

public class Aplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
