/*
 * Routes LockActivity side-menu clicks by item identifier. A branch either acts at once or fills a
 * single Intent, which is started only after all the checks. Any identifier outside 1 to 4 leaves
 * the Intent null, so nothing starts.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * Drawer handler after a code login; items 1 and 2 do nothing on purpose, item 3 logs out and
 * item 4 opens preferences.
 */
class CodeLoginDrawerItemListener implements Drawer.OnDrawerItemClickListener {
    final LockActivity activity;

    CodeLoginDrawerItemListener(LockActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onItemClick(View v, int position, IDrawerItem drawerItem){
        Intent i = null;
        // A null item is ignored, and the method still returns false.
        if(drawerItem != null){
            if(drawerItem.getIdentifier() == 1){
            }else if(drawerItem.getIdentifier() == 2){
            }else if(drawerItem.getIdentifier() == 3){
                activity.logout();
            }else if(drawerItem.getIdentifier() == 4){
                i = new Intent(activity,PreferencesActivity.class);
            }
            if(i != null)
                activity.startActivity(i);
        }
        // Returning false reports the click as not consumed here.
        return false;
    }
}
