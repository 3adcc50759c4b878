// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.strategy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalvibex.library.masking.MaskProvider;

/** Decides whether the current frame must be left out of the recording. */
public abstract class SkipStrategy {
    public abstract boolean shouldSkip(MaskProvider maskProvider, Activity activity, boolean fragmentNotStarted, boolean orientationChanged);

    public boolean isLifecycleDependent() {
        return true;
    }

    /** Whether the activity's window shows a view of that type. */
    static boolean shows(Activity activity, Class<? extends View> type) {
        return activity != null && find(activity.getWindow().getDecorView(), type);
    }

    private static boolean find(View view, Class<? extends View> type) {
        if (type.isInstance(view) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), type)) return true;
            }
        }
        return false;
    }
}
