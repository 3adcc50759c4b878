// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.strategy;

import android.app.Activity;
import android.view.SurfaceView;

import com.jalvibex.library.masking.MaskProvider;

public class SurfaceViewStrategy extends SkipStrategy {
    @Override
    public boolean shouldSkip(MaskProvider maskProvider, Activity activity, boolean fragmentNotStarted, boolean orientationChanged) {
        return shows(activity, SurfaceView.class);
    }
}
