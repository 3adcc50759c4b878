/*
 * Sends toolbar navigation clicks in SettingsActivity to the activity's own back handling, as if
 * the back key were pressed.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final SettingsActivity activity;

    BackButtonListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
