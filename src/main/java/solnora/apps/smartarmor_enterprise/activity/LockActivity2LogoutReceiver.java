/*
 * On any broadcast it receives, it logs the logout, unregisters itself from LockActivity2 and
 * finishes that activity; the intent's action and extras are never read.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LockActivity2LogoutReceiver extends BroadcastReceiver {
    final LockActivity2 activity;

    LockActivity2LogoutReceiver(LockActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "Logout in progress");
        activity.unregisterReceiver(this);
        activity.finish();
    }
}
