/*
 * Task for LockActivity2 that sends a first-time user to IntroActivity and otherwise calls the
 * activity's connectBluetooth directly.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.preference.PreferenceManager;

class FirstStartCheck implements Runnable {
        final LockActivity2 activity;

        FirstStartCheck(LockActivity2 lockActivity2) {
            this.activity = lockActivity2;
        }

        @Override
        public void run() {
            // first_start defaults to true, so with no stored preference the intro is shown.
            // Starting it is posted to the UI thread through IntentStarter.
            if (PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getBoolean("first_start", true)) {
                Intent intent = new Intent(activity, IntroActivity.class);
                activity.runOnUiThread(new IntentStarter(this, intent));
                return;
            }
            activity.connectBluetooth();
        }
    }
