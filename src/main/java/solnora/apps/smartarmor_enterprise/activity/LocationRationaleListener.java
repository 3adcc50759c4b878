package solnora.apps.smartarmor_enterprise.activity;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Asks for coarse and fine location with request code REQUEST_LOC; the answer goes to the
 * activity's permission result handler.
 */
class LocationRationaleListener implements DialogInterface.OnClickListener {
    final LockActivity2 activity;

    LocationRationaleListener(LockActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LockActivity2.REQUEST_LOC);
    }
}
