/*
 * Opens LoginActivity's password reset dialog when the attached view is clicked.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class PassResetClickListener implements View.OnClickListener {
   final LoginActivity activity;

   PassResetClickListener(LoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.showPassResetDialog();
   }
}
