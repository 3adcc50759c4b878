/*
 * Dialog button handler on LockActivity that repeats the location permission request with request
 * code LockActivity.REQUEST_LOC. LocationPermissionClickListener makes the same request, so both
 * end up in one result path.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Asks again for coarse and fine location, which Bluetooth scanning needs.
 */
class LockPermissionClickListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    LockPermissionClickListener(LockActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LockActivity.REQUEST_LOC);
    }
}
