// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.strategy;

import android.app.Activity;

import com.jalvibex.library.masking.MaskProvider;

public class OrientationChangeStrategy extends SkipStrategy {
    @Override
    public boolean shouldSkip(MaskProvider maskProvider, Activity activity, boolean fragmentNotStarted, boolean orientationChanged) {
        return orientationChanged;
    }

    @Override
    public boolean isLifecycleDependent() {
        return false;
    }
}
