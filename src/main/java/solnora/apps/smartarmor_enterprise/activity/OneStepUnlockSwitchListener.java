/*
 * Guards the 1-Step Unlock switch. Turning it on opens a confirmation dialog and saves only after
 * a button is chosen. Turning it off saves false at once.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.os.Build;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

class OneStepUnlockSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PreferencesActivity activity;
    final Switch unlockSwitch;

    OneStepUnlockSwitchListener(PreferencesActivity owner, Switch switchCompat) {
        activity = owner;
        unlockSwitch = switchCompat;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            AlertDialog.Builder dialog;
            // On API 21 and up the dialog uses the platform Material alert theme; older versions
            // get the builder's default theme.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
            }else{
                dialog = new AlertDialog.Builder(activity);
            }

            dialog.setTitle("Confirm 1-Step Unlock");
            dialog.setMessage("Are you sure you want to enable 1-Step Unlock? This setting is best suited if you're sure there will only be one lock in the area at the time of scanning & unlocking");
            dialog.setPositiveButton("OK",new OneStepUnlockEnableListener(this));
            dialog.setNegativeButton("Cancel", new OneStepUnlockDisableListener(this));
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            // Only the buttons close it, so the switch and the saved setting always agree.
            dialog.setCancelable(false);
            dialog.create().show();
        }else{
            activity.editor.putBoolean("onestepunlock", false);
            activity.editor.commit();
            // The switch is already unchecked here, so setChecked(false) fires nothing and the
            // chain stops. For example, switch on, then Cancel: false is stored and the switch
            // unchecks, this branch runs once and stores false again, and nothing further fires.
            unlockSwitch.setChecked(false);
        }
    }
}
