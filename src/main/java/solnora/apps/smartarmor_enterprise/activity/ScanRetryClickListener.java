/*
 * LockActivity button handler that clears scanning and then calls connectBluetooth. This matches
 * the receiver's GATT error branch, except that isConnecting is left alone here.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class ScanRetryClickListener implements View.OnClickListener {
        final LockActivity activity;

        ScanRetryClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.scanning = false;
            activity.connectBluetooth();
        }
    }
