// Stand-in for the library ActionSheet (com.baoyz.actionsheet.ActionSheet), which no registry here serves.
package shared.ui.sheet;

import android.app.AlertDialog;
import android.content.Context;

/** An action sheet; its listener hears which button was pressed and when the sheet closes. */
public class AlertButtonEvent {

    public interface AlertButtonListener {
        void onOtherButtonClick(AlertButtonEvent event, int index);

        void onDismiss(AlertButtonEvent event, boolean isCancel);
    }

    /** Shows the buttons on a plain dialog: a press hands on its index, a cancel calls onDismiss(sheet, true). */
    public static AlertButtonEvent show(Context context, AlertButtonListener listener, String... titles) {
        AlertButtonEvent sheet = new AlertButtonEvent();
        new AlertDialog.Builder(context)
                .setItems(titles, (dialog, index) -> listener.onOtherButtonClick(sheet, index))
                .setOnCancelListener(dialog -> listener.onDismiss(sheet, true))
                .show();
        return sheet;
    }
}
