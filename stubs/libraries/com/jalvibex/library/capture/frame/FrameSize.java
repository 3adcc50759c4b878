// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.frame;

public class FrameSize {
    private final int rowStride;
    private final int pixelStride;

    public FrameSize(int rowStride, int pixelStride) {
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
    }

    public int getRowStride() {
        return rowStride;
    }

    public int getPixelStride() {
        return pixelStride;
    }
}
