// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture;

import android.os.Handler;

import com.jalvibex.library.LibraryCore;
import com.jalvibex.library.capture.frame.FrameMetadata;
import com.jalvibex.library.capture.frame.FrameSize;
import com.jalvibex.library.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Passes frames pushed by the app (e.g. from OpenGL) to the listener on the capture thread. */
class VirtualDisplayEngine {
    private final FrameListener listener;
    private final Handler handler;
    private final ScreenCapture capture;
    private volatile boolean capturing;

    VirtualDisplayEngine(FrameListener listener, Handler handler, ScreenCapture capture) {
        this.listener = listener;
        this.handler = handler;
        this.capture = capture;
    }

    boolean isCapturing() {
        return capturing;
    }

    void pushFrame(ByteBuffer frame, int width, int height, int stride, long timestamp) {
        capturing = true;
        FrameSize size = new FrameSize(stride, stride / width);
        FrameMetadata metadata = new FrameMetadata(LibraryCore.getInstance().getDiskMemoryLevel(), false);
        handler.post(() -> {
            try {
                listener.onFrame(frame, size, metadata, timestamp, false);
            } catch (IOException e) {
                Logger.error("VirtualDisplayEngine", "onFrame failed", e);
            }
        });
    }
}
