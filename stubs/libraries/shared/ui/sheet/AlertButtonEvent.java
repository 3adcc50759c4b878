// Stand-in for the library ActionSheet (com.baoyz.actionsheet.ActionSheet), which no registry here serves.
package shared.ui.sheet;

/** An action sheet; its listener hears which button was pressed and when the sheet closes. */
public class AlertButtonEvent {

    public interface AlertButtonListener {
        void onOtherButtonClick(AlertButtonEvent event, int index);

        void onDismiss(AlertButtonEvent event, boolean isCancel);
    }
}
