package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter for the DeviceStatusReceiver's activity.
 */
class SearchAdapterUpdater2 implements Runnable {
    final OfflineLockReceiver2 holder;

    SearchAdapterUpdater2(OfflineLockReceiver2 hold) {
        this.holder = hold;
    }

    @Override
    public void run() {
        this.holder.activity.updateSearchAdapter();
    }
}
