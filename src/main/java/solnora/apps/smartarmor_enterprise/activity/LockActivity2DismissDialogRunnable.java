package solnora.apps.smartarmor_enterprise.activity;

class LockActivity2DismissDialogRunnable implements Runnable {
    final LockStatusReceiver2 receiver;

    LockActivity2DismissDialogRunnable(LockStatusReceiver2 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Goes through the receiver's activity, so it must run while the dialog exists.
        receiver.activity.dialog.dismiss();
    }
}
