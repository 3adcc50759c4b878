/*
 * Runnable that, when run, dismisses the snack bar currently shown through SnackBarBuilder.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.ui.snackbar.SnackBarBuilder;

class ClearSnackBarTask implements Runnable {
    final LockActivity2 activity;

    ClearSnackBarTask(LockActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SnackBarBuilder.dismiss();
    }
}
