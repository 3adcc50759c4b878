package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter for the DeviceStatusReceiver's activity.
 */
class SearchAdapterRefresher implements Runnable {
    final OfflineLockReceiver2 holder;

    SearchAdapterRefresher(OfflineLockReceiver2 hold) {
        this.holder = hold;
    }

    @Override
    public void run() {
        this.holder.activity.updateSearchAdapter();
    }
}
