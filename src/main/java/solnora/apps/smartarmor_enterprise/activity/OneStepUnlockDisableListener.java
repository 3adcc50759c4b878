/*
 * Cancel button of the 1-Step Unlock confirmation. It stores onestepunlock as false and unchecks
 * the switch, which fires the switch listener again with false.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class OneStepUnlockDisableListener implements DialogInterface.OnClickListener {
    final OneStepUnlockSwitchListener owner;

    OneStepUnlockDisableListener(OneStepUnlockSwitchListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.activity.editor.putBoolean("onestepunlock", false);
        owner.activity.editor.commit();
        owner.unlockSwitch.setChecked(false);
    }
}
