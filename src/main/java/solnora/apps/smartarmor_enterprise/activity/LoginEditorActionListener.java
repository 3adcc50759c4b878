package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
   final LoginActivity activity;

   LoginEditorActionListener(LoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Fires login for the IME action with the loginbutton id, or for IME_NULL, which also covers
      // the hardware Enter path. Every other action is left to the default handling.
      if(actionId != R.id.loginbutton && actionId != EditorInfo.IME_NULL) {
         return false;
      } else {
         this.activity.attemptLogin();
         return true;
      }
   }
}
