/*
 * Finishes its LockActivity when a broadcast arrives, unregistering itself from that activity
 * first.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LogoutReceiver extends BroadcastReceiver {
        final LockActivity activity;

        LogoutReceiver(LockActivity owner) {
            super();
            activity = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onReceive","Logout in progress");
            // unregisterReceiver throws if this receiver is not registered with this same
            // activity.
            activity.unregisterReceiver(this);
            activity.finish();
        }
    }
