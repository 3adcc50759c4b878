/*
 * Runnable that shows a full-width, left-aligned snack bar of the CUSTOM type with the given
 * message and duration, bound to the activity's context.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.ui.snackbar.SnackBarAlign;
import app.ui.snackbar.SnackBarBuilder;
import app.ui.snackbar.SnackBarDuration;
import app.ui.snackbar.SnackBarType;

class ShowCustomSnackBarTask implements Runnable {
    final String message;
    final SnackBarDuration duration;
    final LockActivity2 activity;

    ShowCustomSnackBarTask(LockActivity2 activity, String message, SnackBarDuration duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }


    @Override
    public void run() {
        // The builder is configured by a series of static calls that show then uses, so show must
        // come last.
        SnackBarBuilder.with(activity.context, null);
        SnackBarBuilder.type(SnackBarType.CUSTOM, 0xff3b99d9);
        SnackBarBuilder.message(this.message);
        SnackBarBuilder.duration(this.duration);
        SnackBarBuilder.fillParent(true);
        SnackBarBuilder.textAlign(SnackBarAlign.LEFT);
        SnackBarBuilder.show();

    }
}
