/*
 * Makes Enter end editing of one EditText on the preferences screen by clearing its focus.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class EditTextDoneKeyListener implements View.OnKeyListener {
   final EditText editText;
   final PreferencesActivity activity;

   EditTextDoneKeyListener(PreferencesActivity activity, EditText editText) {
      this.activity = activity;
      this.editText = editText;
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      // Enter key pressed down
      if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
         // Clearing focus fires the field's focus-change listeners. Only the Enter key-down is
         // consumed, so no newline is entered and other keys pass through.
         this.editText.clearFocus();
         return true;
      } else {
         return false;
      }
   }
}
