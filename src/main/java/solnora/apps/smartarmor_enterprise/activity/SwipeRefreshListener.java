/*
 * On a pull-to-refresh, stops the spinner at once and then calls connectBluetooth on LockActivity,
 * so the spinner does not follow the connection.
 */
package solnora.apps.smartarmor_enterprise.activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final LockActivity activity;

    SwipeRefreshListener(LockActivity owner) {
        activity = owner;
    }

    @Override
    public void onRefresh() {
        activity.refreshcontrol.setRefreshing(false);
        activity.connectBluetooth();
    }
}
