/*
 * OK button of the 1-Step Unlock confirmation. It stores onestepunlock as true and checks the
 * switch; the switch is already checked, so its listener does not fire again.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class OneStepUnlockEnableListener implements DialogInterface.OnClickListener {
    final OneStepUnlockSwitchListener owner;

    OneStepUnlockEnableListener(OneStepUnlockSwitchListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.activity.editor.putBoolean("onestepunlock", true);
        owner.activity.editor.commit();
        owner.unlockSwitch.setChecked(true);
    }
}
