/*
 * Wraps notifyDataSetChanged on the search adapter as a Runnable, so that redrawing the list can
 * be passed to runOnUiThread.
 */
package solnora.apps.smartarmor_enterprise.activity;

class LockActivity2SearchRefreshRunnable implements Runnable {
	final LockActivity2 activity;

	LockActivity2SearchRefreshRunnable(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.searchadapter.notifyDataSetChanged();
	}
}
