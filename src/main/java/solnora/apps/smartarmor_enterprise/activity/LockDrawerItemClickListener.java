package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

/**
 * Drawer handler in which items 1 and 2 do nothing on purpose, item 3 logs out and item 4 opens
 * preferences.
 */
class LockDrawerItemClickListener implements d.h.c.k.a_2 {
    final LockActivity activity;

    LockDrawerItemClickListener(LockActivity owner) {
        activity = owner;
    }

    @Override
    public boolean a(View v, int position, d.h.c.d.a.c_2 drawerItem){
        Intent i = null;
        if(drawerItem != null){
            if(drawerItem.e() == 1){
            }else if(drawerItem.e() == 2){
            }else if(drawerItem.e() == 3){
                activity.logout();
            }else if(drawerItem.e() == 4){
                i = new Intent(activity,PreferencesActivity.class);
            }
            if(i != null)
                activity.startActivity(i);
        }
        return false;
    }
}
