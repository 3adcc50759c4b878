// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.strategy;

import android.app.Activity;

import com.jalvibex.library.masking.MaskProvider;

public class ToastStrategy extends SkipStrategy {
    @Override
    public boolean shouldSkip(MaskProvider maskProvider, Activity activity, boolean fragmentNotStarted, boolean orientationChanged) {
        // Toast windows are not seen from the activity in this stand-in.
        return false;
    }
}
