/*
 * Receiver for the logout broadcast. It unregisters itself from TelemetryActivity and finishes
 * that activity, so the screen closes when the logout action is broadcast.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class TelemetryLogoutReceiver extends BroadcastReceiver {
    final TelemetryActivity activity;

    TelemetryLogoutReceiver(TelemetryActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        android.util.Log.d("onReceive", "Logout in progress");
        // Unregistering here means the later call in onDestroy throws, which onDestroy catches.
        activity.unregisterReceiver(this);
        activity.finish();
    }
}
