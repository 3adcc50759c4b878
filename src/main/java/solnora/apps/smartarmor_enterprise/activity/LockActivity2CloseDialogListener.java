/*
 * Closes the dialog it is attached to when its button is pressed, and changes nothing on the
 * activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class LockActivity2CloseDialogListener implements DialogInterface.OnClickListener {
   final LockActivity2 activity;

   LockActivity2CloseDialogListener(LockActivity2 activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
