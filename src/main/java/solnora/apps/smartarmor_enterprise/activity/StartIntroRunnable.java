/*
 * Posted to the UI thread by FirstStartRunnable; it starts the intro with request code 1 so
 * LockActivity's result callback can tell when the intro returns.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;

class StartIntroRunnable implements Runnable {
    final FirstStartRunnable parent;
    final Intent intent;

    StartIntroRunnable(FirstStartRunnable parent, Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public void run() {
        parent.activity.startActivityForResult(intent, 1);
    }
}
