/*
 * OK handler for PreferencesActivity's logout dialog. It clears the stored session, broadcasts
 * com.package.ACTION_LOGOUT, the action PreferencesActivity registers for, and opens Landing_Page.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.config.AppConfig;

import android.content.DialogInterface;
import android.content.Intent;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    LogoutConfirmListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.getInstance().clearSession();
        Intent mainActivityIntent = new Intent(activity, Landing_Page.class);
        // The broadcast carries no extras; receivers match it by its action alone.
        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        activity.sendBroadcast(intent);
        activity.startActivity(mainActivityIntent);
    }
}
