/*
 * Dialog button handler for LockActivity2 that shows a persistent error snack bar saying lock
 * scanning will not work without location access.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

import app.ui.snackbar.SnackBarDuration;
import app.ui.snackbar.SnackBarType;

class LocationDeniedListener implements DialogInterface.OnClickListener
{
    final LockActivity2 activity;

    LocationDeniedListener(LockActivity2 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The which argument is ignored, so any button wired to this listener shows the same
        // message.
        activity.showSnackBar("Location permission not granted. Scanning for smart locks will not work!", SnackBarDuration.INFINITE, SnackBarType.ERROR);
    }

}
