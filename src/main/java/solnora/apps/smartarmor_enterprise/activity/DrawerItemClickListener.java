/*
 * Routes navigation drawer selections in TelemetryActivity by item identifier: 1 opens a lock
 * screen, 2 reopens telemetry, 3 logs out in place, and 4 opens preferences. A null item or any
 * other identifier starts nothing.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import app.base.core.config.AppConfig;
import com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

class DrawerItemClickListener implements OnDrawerItemClickListener {
    final TelemetryActivity activity;

    DrawerItemClickListener(TelemetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        if (drawerItem != null) {
            Intent intent = null;
            if (drawerItem.getIdentifier() == 1) {
                intent = new Intent(activity, LockActivity.class);
                // LockActivity2 replaces LockActivity only when both conditions hold: API level 22
                // or higher and the AppConfig flag set. On API 21 the flag is ignored.
                if (Build.VERSION.SDK_INT >= 22 && AppConfig.getInstance().isLockActivity2Enabled())
                    intent = new Intent(activity, LockActivity2.class);
            } else if (drawerItem.getIdentifier() == 2) {
                Log.d("Drawer activity", "Intent Telemetry");
                intent = new Intent(activity, TelemetryActivity.class);
            } else if (drawerItem.getIdentifier() == 3) {
                // Logout leaves intent null, so item 3 starts no activity.
                activity.logout();
            } else if (drawerItem.getIdentifier() == 4) {
                intent = new Intent(activity, PreferencesActivity.class);
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
        // Returns false for every item, so the click is never reported as consumed.
        return false;
    }
}
