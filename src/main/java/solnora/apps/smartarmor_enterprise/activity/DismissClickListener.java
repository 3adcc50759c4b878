/*
 * Dialog button handler that only dismisses the dialog it is attached to; the stored activity is
 * never read.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    DismissClickListener(LockActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
