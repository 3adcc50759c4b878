/*
 * LockActivity2 button handler that sets scanning to false and then calls connectBluetooth, the
 * same two steps LockActivity's retry button uses.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class RescanClickListener implements View.OnClickListener {
        final LockActivity2 activity;

        RescanClickListener(LockActivity2 lockActivity2) {
            this.activity = lockActivity2;
        }

        @Override
        public void onClick(View v) {
            activity.scanning = false;
            activity.connectBluetooth();
        }
    }
