/*
 * Cancel handler for PreferencesActivity's logout dialog. It only closes the dialog, so the
 * session stays as it is.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class PreferencesDismissListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    PreferencesDismissListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
