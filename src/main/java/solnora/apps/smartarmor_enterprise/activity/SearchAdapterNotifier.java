package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter of the receiver's LockActivity2.
 */
class SearchAdapterNotifier implements Runnable {
    final OfflineLockReceiver2 receiver;

    SearchAdapterNotifier(OfflineLockReceiver2 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.activity.updateSearchAdapter();
    }
}
