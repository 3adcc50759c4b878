package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.base.core.config.AppConfig;

/**
 * Confirms logout from LockActivity2: clears config, stops BLE, broadcasts logout, and opens
 * Landing_Page.
 */
class LockActivity2LogoutConfirmListener implements DialogInterface.OnClickListener {
    final LockActivity2 activity;
    LockActivity2LogoutConfirmListener(LockActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppConfig.getInstance().clearSession();
        // If mService is not null, then we are connected so we should disconnect.
        if (activity.mService != null) {
            activity.mService.disconnect();
            activity.unbindService(activity.mServiceConnection);
            activity.mService.stopSelf();
        }
        // Cleared after teardown so later null checks treat the service as gone.
        activity.mService = null;
        // When we are done, we start the Landing_Page activity
        Intent intent = new Intent(activity, Landing_Page.class);
        Intent msg = new Intent();
        msg.setAction("com.package.ACTION_LOGOUT");
        // Sent before the landing page starts so registered receivers finish their screens.
        activity.sendBroadcast(msg);
        activity.startActivity(intent);
    }
}
