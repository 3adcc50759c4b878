package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

/**
 * Cancel of the remove-shackle confirmation: only closes the dialog and takes no other action.
 */
class LockActivity2RemoveShackleCancelListener implements DialogInterface.OnClickListener {
	final LockActivity2 activity;

	LockActivity2RemoveShackleCancelListener(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
