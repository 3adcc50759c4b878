// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture;

import android.os.Handler;

/** The pixel-copy frame source: here the same window drawing as {@link ImageReaderEngine}. */
class PixelCopyEngine extends ImageReaderEngine {
    PixelCopyEngine(FrameListener listener, Handler handler, ScreenCapture capture) {
        super(listener, handler, capture);
    }
}
