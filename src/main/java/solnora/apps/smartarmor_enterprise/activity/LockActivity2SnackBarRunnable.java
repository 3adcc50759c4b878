/*
 * Packages a snackbar request as a Runnable. The activity and message are fixed at construction
 * and read only when it runs.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import com.google.android.material.snackbar.Snackbar;

import data.remote.api.model.SnackBarMessage;

/**
 * Shows the given message in a snackbar on LockActivity2's coordinator layout.
 */
class LockActivity2SnackBarRunnable implements Runnable {
	final LockActivity2 activity;
	final SnackBarMessage message;

	LockActivity2SnackBarRunnable(LockActivity2 activity, SnackBarMessage message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		// The coordinator layout is looked up on each run, so it must be in the activity's current
		// view. Text and duration both come from the message.
		Snackbar.make(
				activity.findViewById(R.id.myCoordinatorLayout),
				message.getMessage(), message.getDuration()).show();
	}
}
