/*
 * Runnable that disconnects the activity's service, reached through the offline-lock receiver;
 * when mService is null it does nothing instead of throwing.
 */
package solnora.apps.smartarmor_enterprise.activity;

class DisconnectTask implements Runnable {
    final LockActivity2OfflineLockReceiver receiver;

    DisconnectTask(LockActivity2OfflineLockReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (this.receiver.activity.mService != null) {

            this.receiver.activity.mService.disconnect();
        }
    }
}
