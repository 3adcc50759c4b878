// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.strategy;

import android.app.Activity;

import com.jalvibex.library.masking.MaskProvider;

public class KeyboardStrategy extends SkipStrategy {
    @Override
    public boolean shouldSkip(MaskProvider maskProvider, Activity activity, boolean fragmentNotStarted, boolean orientationChanged) {
        // The soft keyboard is not seen from the activity in this stand-in.
        return false;
    }
}
