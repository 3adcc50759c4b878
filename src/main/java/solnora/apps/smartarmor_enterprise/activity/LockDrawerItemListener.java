/*
 * Maps drawer item identifiers to navigation from LockActivity. Identifier 1 opens LockActivity
 * again, 2 opens telemetry, 4 opens preferences, and 3 logs out without starting any activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

class LockDrawerItemListener implements Drawer.OnDrawerItemClickListener {
    final LockActivity activity;

    LockDrawerItemListener(LockActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onItemClick(View v, int position, IDrawerItem drawerItem) {
        Intent i = null;
        // A null item, or an identifier other than 1, 2 or 4, leaves i null, so no activity is
        // started.
        if (drawerItem != null) {
            if (drawerItem.getIdentifier() == 1) {
                i = new Intent(activity, LockActivity.class);
            } else if (drawerItem.getIdentifier() == 2) {
                Log.d("Drawer activity", "Intent Telemetry");
                i = new Intent(activity, TelemetryActivity.class);
            } else if (drawerItem.getIdentifier() == 3) {
                activity.logout();
            } else if (drawerItem.getIdentifier() == 4) {
                i = new Intent(activity, PreferencesActivity.class);
            }
            if (i != null)
                activity.startActivity(i);
        }
        // Returning false leaves the click unconsumed, so the drawer library goes on with its own
        // handling.
        return false;
    }
}
