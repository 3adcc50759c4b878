/*
 * Maps drawer item identifiers to navigation from PreferencesActivity. Identifier 1 opens the lock
 * screen, 2 opens telemetry and 3 logs out; any other identifier starts no activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import app.base.core.config.AppConfig;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

class PreferencesDrawerListener implements Drawer.OnDrawerItemClickListener {
    final PreferencesActivity activity;

    PreferencesDrawerListener(PreferencesActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onItemClick(View v, int position, IDrawerItem drawerItem) {
        Intent i = null;
        if (drawerItem != null) {
            if (drawerItem.getIdentifier() == 1) {
                i = new Intent(activity, LockActivity.class);
                // As after the email login, LockActivity2 replaces LockActivity only on API 22 or
                // higher with the AppConfig flag set. For example, a device on API 21 always gets
                // LockActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (AppConfig.getInstance().isLockActivity2Enabled()) {
                        i = new Intent(activity, LockActivity2.class);
                    }
                }
            } else if (drawerItem.getIdentifier() == 2) {
                Log.d("Drawer activity", "Intent Telemetry");
                i = new Intent(activity, TelemetryActivity.class);
            } else if (drawerItem.getIdentifier() == 3) {
                activity.logout();
            } else if (drawerItem.getIdentifier() == 4) {
            }
            if (i != null)
                activity.startActivity(i);
        }
        // Returning false leaves the click unconsumed, so the drawer library goes on with its own
        // handling.
        return false;
    }
}
