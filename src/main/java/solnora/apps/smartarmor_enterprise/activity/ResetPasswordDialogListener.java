/*
 * Passes the text typed into the reset dialog's email field to LoginActivity.resetpass when the
 * dialog button is pressed.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class ResetPasswordDialogListener implements DialogInterface.OnClickListener {
   final EditText emailInput;
   final LoginActivity activity;

   ResetPasswordDialogListener(LoginActivity activity, EditText emailInput) {
      this.activity = activity;
      this.emailInput = emailInput;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The text is read at click time, so the latest edit is used, and empty text is passed on
      // unchanged.
      String input = this.emailInput.getText().toString();
      this.activity.resetpass(input);
   }
}
