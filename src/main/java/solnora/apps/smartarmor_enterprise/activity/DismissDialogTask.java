/*
 * A Runnable that dismisses the dialog held by the activity of its LockStatusReceiver owner.
 */
package solnora.apps.smartarmor_enterprise.activity;

class DismissDialogTask implements Runnable {
    final LockStatusReceiver owner;

    DismissDialogTask(LockStatusReceiver owner) {
        this.owner = owner;
    }
    @Override
    public void run()
    {owner.activity.dialog.dismiss();
    }
}
