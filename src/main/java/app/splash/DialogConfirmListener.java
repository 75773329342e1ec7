/*
 * Accepts a MainActivity but keeps no reference to it, and a click on the dialog button does
 * nothing.
 */
package app.splash;

import android.content.DialogInterface;

import piaf.music.online.down.MainActivity;

public class DialogConfirmListener implements DialogInterface.OnClickListener {

  public DialogConfirmListener(MainActivity activity) {}

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
