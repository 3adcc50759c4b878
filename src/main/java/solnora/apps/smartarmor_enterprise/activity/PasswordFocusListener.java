/*
 * Shows the password rules as error text on RegisterActivity's pass field while it has focus, and
 * clears them when focus leaves.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {

    final RegisterActivity activity;

    PasswordFocusListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The text only states the rules; nothing here checks the typed password.
            activity.pass.setError("Password criteria:\n8 Characters\n" +
                    "1 Capital Letter\n" +
                    "1 Small Letter\n" +
                    "1 Digit\n");

        } else {
            activity.pass.setError(null);
        }

    }
}
