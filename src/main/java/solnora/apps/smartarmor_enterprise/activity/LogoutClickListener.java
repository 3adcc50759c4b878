/*
 * OK handler of the logout confirmation dialog. It clears the stored session, broadcasts the
 * logout action so that listening activities can close, and opens Landing_Page.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.base.core.config.AppConfig;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final TelemetryActivity activity;

    LogoutClickListener(TelemetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppConfig.getInstance().clearSession();
        Intent intent = new Intent(activity, Landing_Page.class);

        // This is broadcast before Landing_Page starts; TelemetryLogoutReceiver finishes
        // TelemetryActivity when it receives this action.
        Intent local = new Intent();
        local.setAction("com.package.ACTION_LOGOUT");
        activity.sendBroadcast(local);

        activity.startActivity(intent);
    }
}
