/*
 * Runnable that shows a full-width, left-aligned snack bar bound to the activity's context, with
 * the style, message and duration given to the constructor. It differs from ShowCustomSnackBarTask
 * only in taking the SnackBarType from the caller instead of a fixed custom type.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.ui.snackbar.SnackBarAlign;
import app.ui.snackbar.SnackBarBuilder;
import app.ui.snackbar.SnackBarDuration;
import app.ui.snackbar.SnackBarType;

class ShowStatusSnackBarTask implements Runnable {
    final String message;
    final SnackBarDuration duration;
    final SnackBarType style;
    final LockActivity2 activity;

    ShowStatusSnackBarTask(LockActivity2 activity, SnackBarType style, String message, SnackBarDuration duration) {
        this.activity = activity;
        this.style = style;
        this.message = message;
        this.duration = duration;
    }


    @Override
    public void run() {
        SnackBarBuilder.with(activity.context, null);
        SnackBarBuilder.type(this.style);
        SnackBarBuilder.message(this.message);
        SnackBarBuilder.duration(this.duration);
        SnackBarBuilder.fillParent(true);
        SnackBarBuilder.textAlign(SnackBarAlign.LEFT);
        SnackBarBuilder.show();

    }
}
