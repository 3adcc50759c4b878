package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import app.ui.SelectableAdapter;

/**
 * Replaces the offline list adapter with a new one over foundlocksArrayList and attaches it to the
 * list view.
 */
class OfflineSearchAdapterRunnable implements Runnable {
	final LockActivity2 activity;

	OfflineSearchAdapterRunnable(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.searchadapter = new SelectableAdapter(activity.context,
				R.layout.lock_row, activity.foundlocksArrayList);
		activity.searchListView.setAdapter(activity.searchadapter);
	}
}
