/*
 * Runs when the logout dialog button is clicked. It clears the AppConfig session and, if a bound
 * service exists, shuts it down. It then broadcasts com.package.ACTION_LOGOUT and opens
 * Landing_Page.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.base.core.config.AppConfig;

class LogoutDialogListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    LogoutDialogListener(LockActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppConfig.getInstance().clearSession();

        if(activity.mService != null) {
            activity.mService.stopScan();
            activity.mService.disconnect();
            // The binding is dropped before stopSelf runs. mService is set to null afterwards on
            // both paths, so no later call reaches the stopped service.
            activity.unbindService(activity.mServiceConnection);
            activity.mService.stopSelf();
        }
        activity.mService = null;

        Intent loginIntent = new Intent(activity,Landing_Page.class);
        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        activity.sendBroadcast(intent);
        activity.startActivity(loginIntent);
    }
}
