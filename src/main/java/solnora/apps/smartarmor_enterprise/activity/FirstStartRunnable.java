/*
 * When run, chooses how LockActivity starts. While the "first_start" preference is missing or
 * true, it opens IntroActivity through StartIntroRunnable on the UI thread; otherwise it calls
 * connectBluetooth directly.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class FirstStartRunnable implements Runnable {
    final LockActivity activity;

    FirstStartRunnable(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // The default of true means a fresh install shows the intro; nothing here writes the flag.
        if (preferences.getBoolean("first_start", true)) {
            Intent intent = new Intent(activity, IntroActivity.class);
            activity.runOnUiThread(new StartIntroRunnable(this, intent));
        } else {
            activity.connectBluetooth();
        }
    }
}
