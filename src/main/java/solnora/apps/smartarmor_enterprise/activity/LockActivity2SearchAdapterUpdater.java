package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter of the receiver's LockActivity2.
 */
class LockActivity2SearchAdapterUpdater implements Runnable {
    final OfflineLockReceiver2 receiver;

    LockActivity2SearchAdapterUpdater(OfflineLockReceiver2 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.activity.updateSearchAdapter();
    }
}
