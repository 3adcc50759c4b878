/*
 * Wraps one adapter refresh as a Runnable, so the caller chooses which thread it runs on.
 */
package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter of the receiver's LockActivity2.
 */
class LockActivity2SearchAdapterUpdater implements Runnable {
    final LockActivity2OfflineLockReceiver receiver;

    LockActivity2SearchAdapterUpdater(LockActivity2OfflineLockReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // The activity is reached through the receiver at run time, not held directly.
        this.receiver.activity.updateSearchAdapter();
    }
}
