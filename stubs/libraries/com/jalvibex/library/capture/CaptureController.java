// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture;

/** Captures the screen a frame at a time on the capture's behalf while started. */
class CaptureController {
    private final ScreenCapture capture;
    private boolean started;

    CaptureController(ScreenCapture capture) {
        this.capture = capture;
    }

    void start() {
        started = true;
    }

    void stop() {
        started = false;
    }
}
