package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import app.base.core.session.AppConfig;

/**
 * Drawer handler for the preferences screen; item 4 is the current screen, so it opens nothing.
 */
class PreferencesDrawerListener implements d.h.c.k.a_2 {
    final PreferencesActivity activity;

    PreferencesDrawerListener(PreferencesActivity owner) {
        activity = owner;
    }

    @Override
    public boolean a(View v, int position, d.h.c.d.a.c_2 drawerItem) {
        Intent i = null;
        if (drawerItem != null) {
            if (drawerItem.e() == 1) {
                i = new Intent(activity, LockActivity.class);
                // The alternate lock screen is only chosen on API 22 and above when it is enabled,
                // the same rule the login flow applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (AppConfig.getInstance().isLockActivity2Enabled()) {
                        i = new Intent(activity, LockActivity2.class);
                    }
                }
            } else if (drawerItem.e() == 2) {
                Log.d("Drawer activity", "Intent Telemetry");
                i = new Intent(activity, TelemetryActivity.class);
            } else if (drawerItem.e() == 3) {
                activity.logout();
            } else if (drawerItem.e() == 4) {
            }
            if (i != null)
                activity.startActivity(i);
        }
        return false;
    }
}
