package solnora.apps.smartarmor_enterprise.activity;

/**
 * Refreshes the search adapter for the DeviceStatusReceiver's activity.
 */
class SearchAdapterUpdater2 implements Runnable {
    final DeviceStatusReceiver holder;

    SearchAdapterUpdater2(DeviceStatusReceiver hold) {
        this.holder = hold;
    }

    @Override
    public void run() {
        this.holder.activity.updateSearchAdapter();
    }
}
