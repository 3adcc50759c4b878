package solnora.apps.smartarmor_enterprise.activity;

/**
 * The dialog may never have been created, so it is checked first.
 */
class HideDialogRunnable implements Runnable {
    final OfflineLockReceiver2 holder;

    HideDialogRunnable(OfflineLockReceiver2 h) {
        holder = h;
    }

    @Override
    public void run() {
        if (holder.activity.dialog != null)
            holder.activity.dialog.dismiss();
    }
}
