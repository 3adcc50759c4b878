/*
 * Swipe-to-refresh handler for LockActivity. It hides the refresh spinner at once and calls
 * connectBluetooth, rather than waiting for that call to finish.
 */
package solnora.apps.smartarmor_enterprise.activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final LockActivity activity;

        RefreshListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.refreshcontrol.setRefreshing(false);
            activity.connectBluetooth();
        }
    }
