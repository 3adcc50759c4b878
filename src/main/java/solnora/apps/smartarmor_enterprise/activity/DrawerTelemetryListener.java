package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * Side menu handler of LockActivity2 after an e-mail login, whose menu has a telemetry entry.
 */
class DrawerTelemetryListener implements Drawer.OnDrawerItemClickListener {
    final LockActivity2 activity;

    DrawerTelemetryListener(final LockActivity2 lockActivity2) {
        this.activity = lockActivity2;
    }

    //
    // on drawer item click listener
    // captures whenever a user uses the SideNavBar and takes them to the selected view
    //
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        if (drawerItem != null) {
            Intent intent = null;
            // Item 1 is the lock screen the user is already on, so nothing starts.
            if (drawerItem.getIdentifier() == 1) {
                // do nothing for lock activity
            } else if (drawerItem.getIdentifier() == 2) {
                // telemetry activity
                Log.d("Drawer activity", "Intent Telemetry");
                intent = new Intent(activity, TelemetryActivity.class);
            } else if (drawerItem.getIdentifier() == 3) {
                // Logout starts nothing here; intent stays null.
                activity.logout();
            }
            else if (drawerItem.getIdentifier() == 4){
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
