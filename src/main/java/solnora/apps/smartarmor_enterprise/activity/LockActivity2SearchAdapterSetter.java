package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import app.ui.SelectableAdapter;

/**
 * Replaces LockActivity2's search list adapter with a new one over foundlocksArrayList and attaches
 * it to the list view.
 */
class LockActivity2SearchAdapterSetter implements Runnable {
	final LockActivity2 activity;

	LockActivity2SearchAdapterSetter(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.searchadapter = new SelectableAdapter(activity.context,
				R.layout.lock_row, activity.foundlocksArrayList);
		activity.searchListView.setAdapter(activity.searchadapter);
	}
}
