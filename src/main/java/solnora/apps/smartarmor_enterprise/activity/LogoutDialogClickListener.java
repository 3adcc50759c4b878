/*
 * Logout confirmation handler. It clears the stored session, broadcasts
 * "com.package.ACTION_LOGOUT" so registered receivers can close their screens, and then opens
 * Landing_Page.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.base.core.config.AppConfig;

class LogoutDialogClickListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    LogoutDialogClickListener(LockActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.getInstance().clearSession();
        Intent intent = new Intent(activity, Landing_Page.class);
        Intent intent2 = new Intent();
        intent2.setAction("com.package.ACTION_LOGOUT");
        activity.sendBroadcast(intent2);
        activity.startActivity(intent);
    }
}
