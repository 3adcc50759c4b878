// Stand-in for the library CSnackbar (com.chootdev.csnackbar.Duration), which no registry here serves.
package app.ui.snackbar;

import com.google.android.material.snackbar.Snackbar;

public enum SnackBarDuration {
    SHORT(Snackbar.LENGTH_SHORT),
    LONG(Snackbar.LENGTH_LONG),
    INFINITE(Snackbar.LENGTH_INDEFINITE);

    final int length;

    SnackBarDuration(int length) {
        this.length = length;
    }
}
