// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.resourcestore;

/** What is known about the last kept frame. */
public class ResourceStateStore {
    private boolean singleFrame;
    private boolean hasLastFrame;
    private int lastFrameOrientation;

    public synchronized boolean isSingleFrame() {
        return singleFrame;
    }

    public synchronized void setSingleFrame(boolean singleFrame) {
        this.singleFrame = singleFrame;
    }

    public synchronized void setHasLastFrame(boolean hasLastFrame) {
        this.hasLastFrame = hasLastFrame;
    }

    public synchronized int getLastFrameOrientation() {
        return lastFrameOrientation;
    }

    public synchronized void setLastFrameOrientation(int lastFrameOrientation) {
        this.lastFrameOrientation = lastFrameOrientation;
    }
}
