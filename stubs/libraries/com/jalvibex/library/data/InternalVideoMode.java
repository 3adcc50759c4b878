// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.data;

/** V1 still frames (ImageReader), V2 screen projection, V3 PixelCopy, UnityOpenGl frames pushed by the app. */
public enum InternalVideoMode {
    V1,
    V2,
    V3,
    UnityOpenGl;

    public boolean hasVideo() {
        return this != V1;
    }
}
