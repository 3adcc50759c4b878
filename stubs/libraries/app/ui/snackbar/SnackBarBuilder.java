// Stand-in for the library CSnackbar (com.chootdev.csnackbar.Snackbar), which no registry here serves.
package app.ui.snackbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * A static, one-at-a-time snackbar builder on Material's Snackbar: with(...) starts a new one, the
 * other calls configure it, show() shows it and dismiss() hides the one shown last.
 */
public class SnackBarBuilder {

    private static SnackBarBuilder current;
    private static Snackbar shown;

    private final View view;
    private int color = SnackBarType.CUSTOM.color;
    private CharSequence message = "";
    private int length = Snackbar.LENGTH_SHORT;
    private boolean fillParent;
    private SnackBarAlign align = SnackBarAlign.LEFT;

    private SnackBarBuilder(View view) {
        this.view = view;
    }

    /** Starts a snackbar on the view, or on the activity's content when the view is null. */
    public static SnackBarBuilder with(Context context, View view) {
        current = new SnackBarBuilder(view != null ? view : ((Activity) context).findViewById(android.R.id.content));
        return current;
    }

    public static SnackBarBuilder type(SnackBarType type) {
        current.color = type.color;
        return current;
    }

    /** The given colour is used for CUSTOM; the other types keep their own. */
    public static SnackBarBuilder type(SnackBarType type, int color) {
        current.color = type == SnackBarType.CUSTOM ? color : type.color;
        return current;
    }

    public static SnackBarBuilder message(String message) {
        current.message = message;
        return current;
    }

    public static SnackBarBuilder duration(SnackBarDuration duration) {
        current.length = duration.length;
        return current;
    }

    public static SnackBarBuilder fillParent(boolean fillParent) {
        current.fillParent = fillParent;
        return current;
    }

    public static SnackBarBuilder textAlign(SnackBarAlign align) {
        current.align = align;
        return current;
    }

    public static void show() {
        Snackbar snackbar = Snackbar.make(current.view, current.message, current.length);
        View bar = snackbar.getView();
        bar.setBackgroundColor(current.color);
        if (current.fillParent) {
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bar.setLayoutParams(params);
        }
        TextView text = bar.findViewById(com.google.android.material.R.id.snackbar_text);
        text.setGravity(current.align.gravity);
        shown = snackbar;
        snackbar.show();
    }

    /** Dismisses the snackbar shown last; does nothing when there is none. */
    public static void dismiss() {
        if (shown != null) {
            shown.dismiss();
            shown = null;
        }
    }
}
