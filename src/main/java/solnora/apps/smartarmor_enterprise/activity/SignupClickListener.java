/*
 * Click handler that sends each click on to RegisterActivity.attemptSignup, where the signup logic
 * runs.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class SignupClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    SignupClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.attemptSignup();
    }
}
