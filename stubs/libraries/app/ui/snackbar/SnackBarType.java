// Stand-in for the library CSnackbar (com.chootdev.csnackbar.Type), which no registry here serves.
package app.ui.snackbar;

public enum SnackBarType {
    SUCCESS(0xFF4CAF50),
    ERROR(0xFFF44336),
    WARNING(0xFFFFA000),
    CUSTOM(0xFF2196F3);

    final int color;

    SnackBarType(int color) {
        this.color = color;
    }
}
