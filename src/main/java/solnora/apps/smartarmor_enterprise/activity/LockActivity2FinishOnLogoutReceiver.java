/*
 * Reacts to any broadcast it is registered for, without reading the intent, by logging, removing
 * its own registration from LockActivity2 and then finishing that activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Closes LockActivity2 when the logout broadcast arrives.
 */
class LockActivity2FinishOnLogoutReceiver  extends BroadcastReceiver {
    final LockActivity2 activity;

    LockActivity2FinishOnLogoutReceiver(LockActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "Logout in progress");
        // Unregistering first means this receiver fires at most once per registration.
        activity.unregisterReceiver(this);
        activity.finish();
    }
}
