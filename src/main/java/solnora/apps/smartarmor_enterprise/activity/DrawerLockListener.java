package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * Side menu handler of LockActivity2 after a code login, where item 1 opens a fresh LockActivity2.
 */
class DrawerLockListener implements Drawer.OnDrawerItemClickListener {
    final LockActivity2 activity;

    DrawerLockListener(LockActivity2 activity) {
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
            if (drawerItem.getIdentifier() == 1) {
                // A new LockActivity2 is started even when one is already shown.
                intent = new Intent(activity, LockActivity2.class);
            } else if (drawerItem.getIdentifier() == 3) {
                // Logout starts nothing; intent stays null.
                activity.logout();
            }
            else if (drawerItem.getIdentifier() == 4){
                // Preferences Activity
                intent = new Intent(activity, PreferencesActivity.class);
            }

            if (intent != null) {
                activity.startActivity(intent);
            }
        }

        //false if the event was not consumed here.
        return false;
    }
}
