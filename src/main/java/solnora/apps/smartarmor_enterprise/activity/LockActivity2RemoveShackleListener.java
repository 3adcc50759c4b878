package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

import app.base.core.config.AppConfig;

/**
 * OK of the remove-shackle confirmation: starts connecting to the chosen row only if no connection
 * is already running and the position is valid (not -1).
 */
class LockActivity2RemoveShackleListener implements DialogInterface.OnClickListener {
	final LockActivity2 activity;
	final int position;

	LockActivity2RemoveShackleListener(LockActivity2 activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (activity.isConnecting == false && position > -1) {
			// The current Noke command is reset to this fixed value before a new connection
			// starts.
			activity.mCurrentNokeCmd = -78;
			activity.isConnecting = true;
			activity.clickedLockPos = position;
			AppConfig.getInstance().setSelectedPosition(position);
			activity.searchadapter.setSelectedPosition(position);
			activity.searchAndConnect(position);
		}
	}
}
