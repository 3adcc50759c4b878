/*
 * Runnable that dismisses the dialog held by the status receiver's activity, so the dismissal can
 * be posted as a task.
 */
package solnora.apps.smartarmor_enterprise.activity;

class LockActivity2DismissDialogRunnable implements Runnable {
    final LockActivity2StatusReceiver receiver;

    LockActivity2DismissDialogRunnable(LockActivity2StatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.dialog.dismiss();
    }
}
