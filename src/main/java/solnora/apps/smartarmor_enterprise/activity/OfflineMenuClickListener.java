package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

import d.h.c.d.a.c_2;
import d.h.c.k.a_2;

/**
 * Maps drawer item ids to actions: 1 opens LockActivity, 3 logs out, 4 opens preferences. Other
 * ids do nothing.
 */
class OfflineMenuClickListener implements a_2 {
    final OfflineLockActivity activity;

    OfflineMenuClickListener(OfflineLockActivity act) {
        activity = act;
    }

    @Override
    public boolean a(View view, int position, c_2 item) {
        if (item != null) {
            Intent intent = null;
            if (item.e() == 1L) {
                intent = new Intent(activity, LockActivity.class);
            } else if (item.e() == 3L) {
                // Logout starts no activity here, so intent stays null.
                activity.logout();
            } else if (item.e() == 4L) {
                intent = new Intent(activity, PreferencesActivity.class);
            }

            if (intent != null) {
                activity.startActivity(intent);
            }
        }
        // Always returns false for every item.
        return false;
    }
}
