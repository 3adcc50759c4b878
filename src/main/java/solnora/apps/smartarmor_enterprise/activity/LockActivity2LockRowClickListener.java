/*
 * A tap on a row in the lock list starts a search-and-connect for that position. The isConnecting
 * flag is checked and set first, so taps made while a connection is running are ignored. The
 * position is stored on the activity and in the AppConfig singleton.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

import app.base.core.config.AppConfig;
import app.base.core.common.OnItemClickListener;

class LockActivity2LockRowClickListener implements OnItemClickListener {
	final LockActivity2 activity;

	LockActivity2LockRowClickListener(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View v, int position) {
		if (activity.isConnecting == false) {
			activity.isConnecting = true;
			activity.clickedLockPos = position;
			AppConfig.getInstance().setSelectedPosition(position);
			activity.searchAndConnect(position);
		}
	}

	@Override
	public void onItemLongClick(View v, int position) {
	}
}
