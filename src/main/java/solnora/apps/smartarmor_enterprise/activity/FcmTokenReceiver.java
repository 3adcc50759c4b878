package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push token broadcast and then registers the device with the stored token.
 */
class FcmTokenReceiver extends BroadcastReceiver {
    final Landing_Page page;

    FcmTokenReceiver(Landing_Page page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        page.sendFCMToken();
    }
}
