/*
 * Shows the rescan toast on the UI thread for LockStatusReceiver's GATT error branch. The rescan
 * itself is the receiver's following connectBluetooth call.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.widget.Toast;

class BleRescanRunnable implements Runnable {
   final LockStatusReceiver receiver;

   BleRescanRunnable(LockStatusReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public void run() {
      Toast.makeText(this.receiver.activity.getBaseContext(), "BLE Error 133. Rescanning...", Toast.LENGTH_LONG).show();
   }
}
