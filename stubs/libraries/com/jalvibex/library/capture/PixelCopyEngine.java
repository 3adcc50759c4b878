// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture;

import android.os.Handler;

class PixelCopyEngine {
    private final FrameListener listener;
    private final Handler handler;
    private final ScreenCapture capture;
    private boolean started;

    PixelCopyEngine(FrameListener listener, Handler handler, ScreenCapture capture) {
        this.listener = listener;
        this.handler = handler;
        this.capture = capture;
    }

    void start() {
        started = true;
    }

    void stop() {
        started = false;
    }
}
