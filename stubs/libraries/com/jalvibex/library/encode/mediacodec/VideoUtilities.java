// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.encode.mediacodec;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class VideoUtilities {
    /**
     * Blanks the rectangles (left, right, top, bottom each) in the frame. Returns the frame, or
     * null when a rectangle lies outside the buffer.
     */
    public static ByteBuffer blankRects(ByteBuffer frame, int capacity, IntBuffer rects, int count, int rowStride, int pixelStride) {
        for (int r = 0; r < count; r++) {
            int left = rects.get(r * 4), right = rects.get(r * 4 + 1), top = rects.get(r * 4 + 2), bottom = rects.get(r * 4 + 3);
            for (int y = top; y < bottom; y++) {
                for (int x = left * pixelStride; x < right * pixelStride; x++) {
                    int index = y * rowStride + x;
                    if (index < 0 || index >= capacity) return null;
                    frame.put(index, (byte) 0);
                }
            }
        }
        return frame;
    }
}
