// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalvibex.library.capture.CaptureSource;

/** Display facts, with the metrics cached until resetCache. Frames are taken at full display size. */
public class DeviceInfoProvider {
    private DisplayMetrics metrics;

    public int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public int getDisplayRotation(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    public synchronized DisplayMetrics getDisplayMetrics(Context context) {
        if (metrics == null) metrics = context.getResources().getDisplayMetrics();
        return metrics;
    }

    public Size getFrameSize(Context context, CaptureSource source) {
        DisplayMetrics display = getDisplayMetrics(context);
        return new Size(Math.round(display.widthPixels / getScale(context, source)), Math.round(display.heightPixels / getScale(context, source)));
    }

    /** Frames fill the display: no bars around them. */
    public int getDecorationSize(Context context, CaptureSource source) {
        return 0;
    }

    public float getScale(Context context, CaptureSource source) {
        return 1f;
    }

    public synchronized void resetCache() {
        metrics = null;
    }
}
