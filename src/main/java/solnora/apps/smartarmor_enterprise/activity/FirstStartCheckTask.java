/*
 * Chooses at start-up between the intro screen and connecting: on a first start it posts
 * StartIntroActivityTask to the UI thread, otherwise it calls connectBluetooth on the thread
 * running this task.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class FirstStartCheckTask implements Runnable {
    final LockActivity activity;

    FirstStartCheckTask(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferences sharedPreferences;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // The default of true makes a missing first_start key count as a first start.
        if (sharedPreferences.getBoolean("first_start", true)) {
            final Intent intent = new Intent(activity, IntroActivity.class);
            activity.runOnUiThread(new StartIntroActivityTask(this, intent));

        } else {

            activity.connectBluetooth();
        }
    }
}
