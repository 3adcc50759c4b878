// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import com.jalvibex.library.LibraryCore;
import com.jalvibex.library.capture.frame.FrameMetadata;
import com.jalvibex.library.capture.frame.FrameSize;

import java.nio.ByteBuffer;

/** Reads frames of the activity in front by drawing its window into an ARGB bitmap. */
class ImageReaderEngine {
    private final FrameListener listener;
    private final Handler handler;
    private final ScreenCapture capture;
    private boolean started;
    private ByteBuffer buffer;
    private FrameSize frameInfo;
    private FrameMetadata metadata;

    ImageReaderEngine(FrameListener listener, Handler handler, ScreenCapture capture) {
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

    boolean acquireFrame() {
        Activity activity = LibraryCore.getInstance().getResumedActivity();
        View decor = activity == null ? null : activity.getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        frameInfo = new FrameSize(bitmap.getRowBytes(), 4);
        metadata = new FrameMetadata(LibraryCore.getInstance().getDiskMemoryLevel(), false);
        bitmap.recycle();
        return true;
    }

    FrameMetadata getMetadata() {
        return metadata;
    }

    FrameSize getFrameInfo() {
        return frameInfo;
    }

    ByteBuffer getBuffer() {
        return buffer;
    }
}
