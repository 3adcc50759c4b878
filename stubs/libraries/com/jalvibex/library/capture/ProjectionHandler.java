// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/** Holds the screen-projection grant from the permission activity. */
class ProjectionHandler {
    private final FrameListener listener;
    private Intent grant;
    private Handler handler;

    ProjectionHandler(FrameListener listener) {
        this.listener = listener;
    }

    boolean onPermissionResult(int resultCode, Intent data) {
        grant = resultCode == Activity.RESULT_OK ? data : null;
        return grant != null;
    }

    void start(Handler handler) {
        this.handler = handler;
    }

    void stop() {
        handler = null;
        grant = null;
    }
}
