/*
 * Forwards each click on its view to the activity's attemptLogin and keeps no state of its own.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class LoginWithCodeClickListener implements View.OnClickListener {
    final LoginWithCodeActivity activity;

    LoginWithCodeClickListener(LoginWithCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}
