// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.strategy;

import android.app.Activity;
import android.webkit.WebView;

import com.jalvibex.library.masking.MaskProvider;

public class WebViewStrategy extends SkipStrategy {
    @Override
    public boolean shouldSkip(MaskProvider maskProvider, Activity activity, boolean fragmentNotStarted, boolean orientationChanged) {
        return shows(activity, WebView.class);
    }
}
