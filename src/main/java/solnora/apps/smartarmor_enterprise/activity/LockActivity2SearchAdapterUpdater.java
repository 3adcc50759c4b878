package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter for the DeviceStatusReceiver's activity.
 */
class LockActivity2SearchAdapterUpdater implements Runnable {
    final OfflineLockReceiver2 holder;

    LockActivity2SearchAdapterUpdater(OfflineLockReceiver2 hold) {
        this.holder = hold;
    }

    @Override
    public void run() {
        this.holder.activity.updateSearchAdapter();
    }
}
