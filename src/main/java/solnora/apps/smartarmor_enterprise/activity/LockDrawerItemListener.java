package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Drawer handler for the lock screen; item ids 1 to 4 map to lock, telemetry, logout and
 * preferences.
 */
class LockDrawerItemListener implements d.h.c.k.a_2 {
    final LockActivity activity;

    LockDrawerItemListener(LockActivity owner) {
        activity = owner;
    }

    @Override
    public boolean a(View v, int position, d.h.c.d.a.c_2 drawerItem) {
        Intent i = null;
        if (drawerItem != null) {
            if (drawerItem.e() == 1) {
                i = new Intent(activity, LockActivity.class);
            } else if (drawerItem.e() == 2) {
                Log.d("Drawer activity", "Intent Telemetry");
                i = new Intent(activity, TelemetryActivity.class);
            } else if (drawerItem.e() == 3) {
                // Logout starts no activity, so the intent stays null and nothing is launched.
                activity.logout();
            } else if (drawerItem.e() == 4) {
                i = new Intent(activity, PreferencesActivity.class);
            }
            if (i != null)
                activity.startActivity(i);
        }
        // Returning false leaves the default drawer handling in place, such as closing the drawer.
        return false;
    }
}
