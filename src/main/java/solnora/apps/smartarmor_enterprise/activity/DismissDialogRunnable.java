/*
 * Runnable that dismisses the dialog of the activity reached through an OfflineLockReceiver, so
 * that dismissal can be posted as a task.
 */
package solnora.apps.smartarmor_enterprise.activity;

class DismissDialogRunnable implements Runnable {
    final OfflineLockReceiver receiver;

    DismissDialogRunnable(OfflineLockReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.dialog.dismiss();
    }
}
