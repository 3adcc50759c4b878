/*
 * Shows or hides LockActivity2's scan layout by the flag given at construction. Showing brings the
 * layout to the front and opens the tooltip. Hiding makes it invisible and closes the tooltip only
 * if it is showing.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class LockActivity2ScanLayoutRunnable implements Runnable {
	final LockActivity2 activity;
	final boolean visible;

	LockActivity2ScanLayoutRunnable(LockActivity2 activity, boolean visible) {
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
			if( activity.scantooltip.isShowing() ) activity.scantooltip.dismiss();
		}
	}
}
