/*
 * The scan button clears LockActivity2's scanning flag and then calls connectBluetooth to start a
 * new scan.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class LockActivity2ScanClickListener implements View.OnClickListener {
	final LockActivity2 activity;

	LockActivity2ScanClickListener(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.scanning = false;
		activity.connectBluetooth();
	}
}
