/*
 * Logout confirmation for LockActivity2. It clears the stored session and stops the service if one
 * is bound. It then broadcasts com.package.ACTION_LOGOUT and opens Landing_Page.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.config.AppConfig;

import android.content.DialogInterface;
import android.content.Intent;

class LockActivity2LogoutListener implements DialogInterface.OnClickListener {
    final LockActivity2 activity;

    LockActivity2LogoutListener(LockActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.getInstance().clearSession();
        // The scan is stopped and the device disconnected before unbinding and stopSelf. mService
        // is then nulled, so later code sees no service.
        if (activity.mService != null) {
            activity.mService.stopScan();
            activity.mService.disconnect();
            activity.unbindService(activity.mServiceConnection);
            activity.mService.stopSelf();
        }
        activity.mService = null;
        Intent mainActivityIntent = new Intent(activity, Landing_Page.class);
        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        activity.sendBroadcast(intent);
        activity.startActivity(mainActivityIntent);
    }
}
