/*
 * Runnable that, when run, builds a Material Snackbar from a SnackBarMessage, taking both its text
 * and its duration code from the message.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import com.google.android.material.snackbar.Snackbar;

import data.remote.api.model.SnackBarMessage;

/**
 * Shows a plain Material Snackbar on the coordinator layout.
 */
class ShowSnackBarTask implements Runnable {
    final LockActivity2 activity;
    final SnackBarMessage message;

    ShowSnackBarTask(LockActivity2 activity, SnackBarMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The view is looked up at run time, so the activity's layout must contain
        // myCoordinatorLayout by then.
        Snackbar snackBar = Snackbar.make(activity.findViewById(R.id.myCoordinatorLayout), this.message.getMessage(), this.message.getDuration());
        snackBar.show();
    }
}
