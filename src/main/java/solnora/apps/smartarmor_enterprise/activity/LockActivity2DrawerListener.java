package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * Side menu handler of LockActivity2 without a telemetry entry, so id 2 is ignored.
 */
class LockActivity2DrawerListener implements Drawer.OnDrawerItemClickListener {
    final LockActivity2 activity;
    LockActivity2DrawerListener(LockActivity2 activity) {
        this.activity = activity;
    }

    //
    // on drawer item click listener
    // captures whenever a user uses the SideNavBar and takes them to the selected view
    //
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        if (drawerItem != null) {
            Intent intent = null;
            // Item 1 is the current screen, so nothing starts.
            if (drawerItem.getIdentifier() == 1) {
                // do nothing
            } else if (drawerItem.getIdentifier() == 3) {
                // logout
                activity.logout();
            }
            else if (drawerItem.getIdentifier() == 4){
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
