/*
 * Starts a login attempt on LoginActivity when the attached view is clicked.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
   final LoginActivity activity;

   LoginClickListener(LoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.attemptLogin();
   }
}
