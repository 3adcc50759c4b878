package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;

class StartIntroRunnable implements Runnable {
    final FirstStartRunnable holder;
    final Intent intent;

    StartIntroRunnable(FirstStartRunnable h, Intent i) {
        holder = h;
        intent = i;
    }

    @Override
    public void run() {
        // Request code 1 identifies the intro result in onActivityResult.
        holder.activity.startActivityForResult(intent, 1);
    }
}
