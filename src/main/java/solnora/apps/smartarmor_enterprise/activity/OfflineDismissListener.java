package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class OfflineDismissListener implements DialogInterface.OnClickListener {
   final OfflineLockActivity2 activity;

   OfflineDismissListener(OfflineLockActivity2 activity) {
      this.activity = activity;
   }

   /**
    * Only closes the dialog; the activity reference is held but never used.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
