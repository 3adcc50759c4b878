/*
 * Links LockActivity to the LockVueBLESDK service. On connect it takes the service from the local
 * binder into the activity's mService and initializes it, finishing the activity if that fails. On
 * disconnect it disconnects any held service and clears mService.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.bluetooth.LockVueBLESDK;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class LockVueServiceConnection implements ServiceConnection {
    final LockActivity activity;

    LockVueServiceConnection(LockActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast holds only when the binder comes from LockVueBLESDK in this same process.
        activity.mService = ((LockVueBLESDK.LocalBinder) iBinder).getService();
        Log.d("lockactivity", "onServiceConnected mService = " + activity.mService);
        if (!activity.mService.initialize()) {
            Log.e("lockactivity", "Unable to initialize Bluetooth");
            activity.finish();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if(activity.mService != null) {
            activity.mService.disconnect();
        }
        activity.mService = null;
        Log.d("lockactivity", "SERVICE DISCONNECTED");
    }
}
