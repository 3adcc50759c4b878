/*
 * Handles a dialog button on the login screen by doing nothing. An AlertDialog still closes itself
 * after a button press.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   NoOpDialogListener(LoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
