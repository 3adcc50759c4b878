package solnora.apps.smartarmor_enterprise.activity;

class DismissDialogRunnable2 implements Runnable {
    final LockActivity2StatusReceiver holder;

    DismissDialogRunnable2(LockActivity2StatusReceiver h) {
        this.holder = h;
    }

    @Override
    public void run() {
        // Goes through the receiver's activity, so it must run while the dialog exists.
        holder.activity.dialog.dismiss();
    }
}
