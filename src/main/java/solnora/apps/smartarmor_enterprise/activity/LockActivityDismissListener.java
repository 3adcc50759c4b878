/*
 * Dialog button handler for LockActivity that only closes the dialog it was clicked in; it keeps
 * the activity reference but does not use it.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class LockActivityDismissListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    LockActivityDismissListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
