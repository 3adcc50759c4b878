/*
 * Links LockActivity2 to the local BLE service. On connect it stores the service on the activity
 * and initializes it, then either starts the Bluetooth connection or finishes the activity if
 * initialization fails. On disconnect it tells the service to disconnect and clears the reference,
 * so activity code must check mService for null.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.bluetooth.LockVueBLESDK;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class LockActivity2ServiceConnection implements ServiceConnection {
   final LockActivity2 activity;

   LockActivity2ServiceConnection(LockActivity2 activity) {
      this.activity = activity;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast works only for a binder handed out by LockVueBLESDK in the same process.
      this.activity.mService = ((LockVueBLESDK.LocalBinder)binder).getService();
      Log.d("Offlinelockactivity2", "onServiceConnected mService = " + this.activity.mService);
      if(!this.activity.mService.initialize()) {
         Log.e("Offlinelockactivity2", "Unable to initialize Bluetooth");
         this.activity.finish();
      } else {
         this.activity.connectBluetooth();
      }
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      if(this.activity.mService != null) {
         this.activity.mService.disconnect();
      }

      this.activity.mService = null;
      Log.d("Offlinelockactivity2", "SERVICE DISCONNECTED");
   }
}
