// Stand-in for the library CSnackbar (com.chootdev.csnackbar.Align), which no registry here serves.
package app.ui.snackbar;

import android.view.Gravity;

public enum SnackBarAlign {
    LEFT(Gravity.START | Gravity.CENTER_VERTICAL);

    final int gravity;

    SnackBarAlign(int gravity) {
        this.gravity = gravity;
    }
}
