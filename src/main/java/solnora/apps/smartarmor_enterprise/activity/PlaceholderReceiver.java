package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that ignores every broadcast.
 */
class PlaceholderReceiver extends BroadcastReceiver {
    final Landing_Page page;

    PlaceholderReceiver(Landing_Page page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
