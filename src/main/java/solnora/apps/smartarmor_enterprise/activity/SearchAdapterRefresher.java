package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter for the DeviceStatusReceiver's activity.
 */
class SearchAdapterRefresher implements Runnable {
    final DeviceStatusReceiver holder;

    SearchAdapterRefresher(DeviceStatusReceiver hold) {
        this.holder = hold;
    }

    @Override
    public void run() {
        this.holder.activity.updateSearchAdapter();
    }
}
