package solnora.apps.smartarmor_enterprise.activity;

/**
 * Disconnects the BLE service if it is bound; with no service it does nothing.
 */
class DisconnectTask implements Runnable {
    final OfflineLockReceiver2 holder;

    DisconnectTask(OfflineLockReceiver2 holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (this.holder.activity.mService != null) {

            this.holder.activity.mService.disconnect();
        }
    }
}
