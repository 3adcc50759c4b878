/*
 * Each time the switch changes, its state is saved under the first_start preference through the
 * activity's shared editor.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.widget.CompoundButton;

class FirstStartListener implements CompoundButton.OnCheckedChangeListener {
    final PreferencesActivity activity;

    FirstStartListener(PreferencesActivity owner) {
        activity = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.editor.putBoolean("first_start",isChecked);
        activity.editor.commit();
    }
}
