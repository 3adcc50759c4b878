/*
 * Takes the app verification token from the broadcast extras under the key named by the
 * AppVerificationToken string resource. It stores the token in page.appVerifyToken and then calls
 * sendPublicKey.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class OfflineKeyReceiver extends BroadcastReceiver {
    final Landing_Page page;

    OfflineKeyReceiver(Landing_Page page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast must carry extras, because getExtras returns null otherwise and the next
        // line would then throw.
        Bundle extra = intent.getExtras();
        page.appVerifyToken = extra.getString(page.getString(R.string.AppVerificationToken));
        Log.e(page.TAG, "OfflineKey received");
        page.sendPublicKey();
    }
}
