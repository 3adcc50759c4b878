// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.frame;

import java.nio.ByteBuffer;

public class FrameBufferInfo {
    public final ByteBuffer buffer;
    public final int rowStride;
    public final int pixelStride;

    public FrameBufferInfo(ByteBuffer buffer, int rowStride, int pixelStride) {
        this.buffer = buffer;
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
    }

    public FrameBufferInfo(ByteBuffer buffer, FrameSize size) {
        this(buffer, size.getRowStride(), size.getPixelStride());
    }
}
