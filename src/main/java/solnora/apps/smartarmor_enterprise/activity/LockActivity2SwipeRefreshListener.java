/*
 * On a pull-to-refresh it hides the spinner at once and then asks LockActivity2 to reconnect
 * Bluetooth, so the indicator does not track the reconnection.
 */
package solnora.apps.smartarmor_enterprise.activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class LockActivity2SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final LockActivity2 activity;
    LockActivity2SwipeRefreshListener(LockActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public void onRefresh() {
        activity.refreshcontrol.setRefreshing(false);

        // load the devices again
        activity.connectBluetooth();
    }
}
