/*
 * Runnable that shows an indeterminate progress dialog for the scan and stores it in the
 * activity's dialog field, where later code can dismiss it.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.app.ProgressDialog;

class ScanDialogRunnable implements Runnable {
    final LockActivity activity;

    ScanDialogRunnable(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialog = ProgressDialog.show(activity, "", "Scanning for nearby known locks. Please wait...", true);
    }
}
