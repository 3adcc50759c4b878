/*
 * Runnable that starts the given intent from the FirstStartCheck's activity, with request code 1,
 * so the answer comes back to that activity's onActivityResult.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;

class IntentStarter implements Runnable {
    final FirstStartCheck owner;
    final Intent intent;

    IntentStarter(FirstStartCheck firstStartCheck, Intent intent) {
        this.owner = firstStartCheck;
        this.intent = intent;
    }

    @Override
    public void run() {
        owner.activity.startActivityForResult(intent, 1);
    }
}
