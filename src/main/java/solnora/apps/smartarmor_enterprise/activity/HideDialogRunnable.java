/*
 * Dismisses the dialog of the offline-lock receiver's activity, and skips the call when that
 * dialog is null.
 */
package solnora.apps.smartarmor_enterprise.activity;

class HideDialogRunnable implements Runnable {
    final LockActivity2OfflineLockReceiver receiver;

    HideDialogRunnable(LockActivity2OfflineLockReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.activity.dialog != null)
            receiver.activity.dialog.dismiss();
    }
}
