/*
 * Connects LockActivity2 to the Bluetooth service. On connect it takes the service from the
 * binder, stores it in activity.mService and initializes it, and finishes the activity if
 * initialization fails. On disconnect it disconnects the service and sets that shared field back
 * to null.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.bluetooth.LockVueBLESDK;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class BleServiceConnection implements ServiceConnection {
    final LockActivity2 activity;

    BleServiceConnection(LockActivity2 act) {
        activity = act;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        activity.mService = ((LockVueBLESDK.LocalBinder) service).getService();
        Log.d("lockactivity2", "onServiceConnected mService = " + activity.mService);
        // The field is assigned before initialize runs, so it stays set even when the activity is
        // then finished.
        if (!activity.mService.initialize()) {
            Log.e("lockactivity2", "Unable to initialize Bluetooth");
            activity.finish();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (activity.mService != null)
            activity.mService.disconnect();
        activity.mService = null;
        Log.d("lockactivity2", "SERVICE DISCONNECTED");
    }
}
