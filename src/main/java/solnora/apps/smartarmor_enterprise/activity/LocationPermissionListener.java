/*
 * Answers the location explanation dialog by asking the system for location access on
 * LockActivity2's behalf.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class LocationPermissionListener implements DialogInterface.OnClickListener {
   final LockActivity2 activity;

   LocationPermissionListener(LockActivity2 activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The system answers through the activity's onRequestPermissionsResult with request code
      // REQUEST_LOC. Coarse and fine location are requested in one prompt.
      ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, LockActivity2.REQUEST_LOC);
   }
}
