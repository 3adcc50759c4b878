package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.bluetooth.LockVueBLESDK;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds LockActivity to the LockVueBLESDK service and keeps activity.mService in step with
 * the binding.
 */
class LockServiceConnection implements ServiceConnection {

    final LockActivity activity;

    LockServiceConnection(LockActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName classname, IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.
        activity.mService = ((LockVueBLESDK.LocalBinder) service).getService();
        Log.d("lockactivity", "onServiceConnected mService = " + activity.mService);

        // Without working Bluetooth the lock screen is useless, so the activity closes right away.
        if (!activity.mService.initialize()) {
            Log.e("lockactivity", "Unable to initialize Bluetooth");
            activity.finish();
        }
    }

    public void onServiceDisconnected(ComponentName classname) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        if (activity.mService != null){
            activity.mService.disconnect();
        }
        // Cleared so that later code can test mService for null after a disconnect.
        activity.mService = null;
        Log.d("lockactivity", "SERVICE DISCONNECTED");
    }

}
