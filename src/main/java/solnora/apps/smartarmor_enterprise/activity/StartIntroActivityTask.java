/*
 * Starts the intro Intent prepared by FirstStartCheckTask for a result, so the activity receives
 * its outcome under request code 1.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;

class StartIntroActivityTask implements Runnable {
    final FirstStartCheckTask parent;
    final Intent intent;

    StartIntroActivityTask(FirstStartCheckTask parent, Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public void run() {
        parent.activity.startActivityForResult(intent, 1);
    }
}
