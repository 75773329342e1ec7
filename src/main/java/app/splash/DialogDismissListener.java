/*
 * A dialog button handler whose click is ignored; the activity passed to the constructor is not
 * stored.
 */
package app.splash;

import android.content.DialogInterface;

import piaf.music.online.down.MainActivity;

public class DialogDismissListener implements DialogInterface.OnClickListener {
  public DialogDismissListener(MainActivity activity) {}

  @Override
  public void onClick(DialogInterface dialog, int which) {
    /* Do Nothing */
  }
}
