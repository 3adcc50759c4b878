package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

/**
 * Side menu handler for offline mode, which has no telemetry entry, so id 2 is ignored.
 */
class OfflineDrawerListener implements d.h.c.k.a_2 {
    final OfflineLockActivity2 activity;
    OfflineDrawerListener(OfflineLockActivity2 activity) {
        this.activity = activity;
    }

    //
    // on drawer item click listener
    // captures whenever a user uses the SideNavBar and takes them to the selected view
    //
    @Override
    public boolean a(View view, int position, d.h.c.d.a.c_2 drawerItem) {
        if (drawerItem != null) {
            Intent intent = null;
            // Item 1 is the current screen, so nothing starts.
            if (drawerItem.e() == 1) {
                // do nothing
            } else if (drawerItem.e() == 3) {
                // logout
                activity.logout();
            }
            else if (drawerItem.e() == 4){
                // Preferences Activity
                intent = new Intent(activity, PreferencesActivity.class);
            }

            // Only item 4 starts an activity from this menu.
            if (intent != null) {
                activity.startActivity(intent);
            }
        }

        //false if the event was not consumed here.
        return false;
    }
}
