/*
 * Shows or hides LockActivity2's scan overlay as a Runnable that callers can hand to the UI
 * thread. The flag given at construction chooses which one happens.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

/**
 * Shows or hides the scan overlay of LockActivity2, dismissing the tooltip when hiding.
 */
class LockActivity2ScanVisibilityRunnable implements Runnable {
	final LockActivity2 activity;
	final boolean visible;

	LockActivity2ScanVisibilityRunnable(LockActivity2 activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void run() {
		if (visible) {
			activity.scanlayout.setVisibility(View.VISIBLE);
			activity.scanlayout.bringToFront();
			activity.showTooltip();
		} else {
			activity.scanlayout.setVisibility(View.INVISIBLE);
			// The tooltip is dismissed only while showing, so hiding an already hidden overlay
			// skips the dismiss call.
			if( activity.scantooltip.isShowing() ) activity.scantooltip.dismiss();
		}
	}
}
