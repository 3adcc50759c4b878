/*
 * Dialog button handler for LockActivity2 that only closes the dialog; it keeps the activity
 * reference but does not use it.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class LockActivity2DismissListener implements DialogInterface.OnClickListener {
    final LockActivity2 activity;

    LockActivity2DismissListener(LockActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
