/*
 * Receiver that ends LockActivity when a logout broadcast reaches it.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Closes LockActivity when a logout broadcast arrives.
 */
class FinishOnLogoutReceiver extends BroadcastReceiver {
    final LockActivity activity;

    FinishOnLogoutReceiver(LockActivity act) {
        this.activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "Logout in progress");
        // It unregisters itself before finishing, so the closing activity no longer holds it;
        // unregistering the same receiver twice would throw IllegalArgumentException.
        activity.unregisterReceiver(this);
        activity.finish();
    }
}
