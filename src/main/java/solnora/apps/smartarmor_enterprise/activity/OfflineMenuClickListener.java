/*
 * Drawer menu handler for LockActivity that maps item identifiers to actions: 1 reopens
 * LockActivity, 3 logs out and 4 opens PreferencesActivity. Other identifiers and a null item do
 * nothing.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

class OfflineMenuClickListener implements Drawer.OnDrawerItemClickListener {
    final LockActivity activity;

    OfflineMenuClickListener(LockActivity act) {
        activity = act;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem item) {
        if (item != null) {
            Intent intent = null;
            if (item.getIdentifier() == 1L) {
                intent = new Intent(activity, LockActivity.class);
            } else if (item.getIdentifier() == 3L) {
                // Logout starts no activity here, so intent stays null and the start below is
                // skipped.
                activity.logout();
            } else if (item.getIdentifier() == 4L) {
                intent = new Intent(activity, PreferencesActivity.class);
            }

            if (intent != null) {
                activity.startActivity(intent);
            }
        }
        // Returning false leaves the click unconsumed, so the drawer goes on with its default
        // handling.
        return false;
    }
}
