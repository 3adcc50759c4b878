/*
 * A pull-to-refresh hides the spinner at once and then calls connectBluetooth to start a new scan.
 */
package solnora.apps.smartarmor_enterprise.activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class LockActivity2RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final LockActivity2 activity;

	LockActivity2RefreshListener(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshcontrol.setRefreshing(false);
		activity.connectBluetooth();
	}
}
