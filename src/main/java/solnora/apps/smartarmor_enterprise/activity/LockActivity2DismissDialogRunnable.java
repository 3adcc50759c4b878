package solnora.apps.smartarmor_enterprise.activity;

class LockActivity2DismissDialogRunnable implements Runnable {
    final LockStatusReceiver2 holder;

    LockActivity2DismissDialogRunnable(LockStatusReceiver2 h) {
        this.holder = h;
    }

    @Override
    public void run() {
        // Goes through the receiver's activity, so it must run while the dialog exists.
        holder.activity.dialog.dismiss();
    }
}
