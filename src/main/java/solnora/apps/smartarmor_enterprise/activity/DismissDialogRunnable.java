package solnora.apps.smartarmor_enterprise.activity;

/**
 * Dismisses the scan dialog of the activity that owns the receiver.
 */
class DismissDialogRunnable implements Runnable {
    final OfflineLockReceiver activity;

    DismissDialogRunnable(OfflineLockReceiver activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activity.dialog.dismiss();
    }
}
