/*
 * Dialog button handler for LockActivity2 that asks the system for coarse and fine location in one
 * request.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class LocationPermissionRequestListener implements DialogInterface.OnClickListener
{
    final LockActivity2 activity;

    LocationPermissionRequestListener(LockActivity2 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The grant result comes back to the activity's onRequestPermissionsResult tagged with
        // REQUEST_LOC, which tells it apart from other permission requests.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LockActivity2.REQUEST_LOC);
    }

}
