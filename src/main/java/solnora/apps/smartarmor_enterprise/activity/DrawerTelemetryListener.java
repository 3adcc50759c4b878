package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Side menu handler for the telemetry screen.
 */
class DrawerTelemetryListener implements d.h.c.k.a_2 {
    final LockActivity2 activity;

    DrawerTelemetryListener(final LockActivity2 lockActivity2) {
        this.activity = lockActivity2;
    }

    //
    // on drawer item click listener
    // captures whenever a user uses the SideNavBar and takes them to the selected view
    //
    @Override
    public boolean a(View view, int position, d.h.c.d.a.c_2 drawerItem) {
        if (drawerItem != null) {
            Intent intent = null;
            // Item 1 is the lock screen the user is already on, so nothing starts.
            if (drawerItem.e() == 1) {
                // do nothing for lock activity
            } else if (drawerItem.e() == 2) {
                // telemetry activity
                Log.d("Drawer activity", "Intent Telemetry");
                intent = new Intent(activity, TelemetryActivity.class);
            } else if (drawerItem.e() == 3) {
                // Logout starts nothing here; intent stays null.
                activity.logout();
            }
            else if (drawerItem.e() == 4){
                // Preferences Activity
                intent = new Intent(activity, PreferencesActivity.class);
            }

            // Only items 2 and 4 build an intent; unknown ids do nothing.
            if (intent != null) {
                activity.startActivity(intent);
            }
        }

        //false if the event was not consumed here.
        return false;
    }
}
