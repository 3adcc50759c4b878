/*
 * On any broadcast it receives, logs the logout, unregisters itself from the given
 * PreferencesActivity and finishes that activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PreferencesLogoutReceiver extends BroadcastReceiver {
    final PreferencesActivity activity;

    PreferencesLogoutReceiver(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "Logout in progress");
        // Unregistering first stops further broadcasts reaching the finishing activity.
        this.activity.unregisterReceiver(this);
        this.activity.finish();
    }
}
