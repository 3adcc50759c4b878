/*
 * Saves the lock timer preference from its text field when the field loses focus.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;
import android.widget.EditText;

class LockTimerFocusListener implements View.OnFocusChangeListener {
   final EditText timerInput;
   final PreferencesActivity activity;

   LockTimerFocusListener(PreferencesActivity activity, EditText timerInput) {
      this.activity = activity;
      this.timerInput = timerInput;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      // Saves on focus loss. A cleared field saves nothing, so the saved timer stays.
      if(!hasFocus && this.timerInput.getText().toString().matches("[0-9]+")) {
         // Only all-digit text passes the check, so "30" is saved as 30, while "-5" or "3.5" leave
         // the stored value.
         this.activity.editor.putInt("pref_lock_timer", Integer.valueOf(this.timerInput.getText().toString()));
         this.activity.editor.commit();
      }

   }
}
