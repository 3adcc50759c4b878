// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.data;

public class FrameRate {
    private final int framesPerSecond;

    public FrameRate(int framesPerSecond) {
        this.framesPerSecond = framesPerSecond;
    }

    /** Milliseconds between two frames, or the fallback when no rate is set. */
    public static long getFrameDurationMs(FrameRate rate, long fallbackMs) {
        return rate == null || rate.framesPerSecond <= 0 ? fallbackMs : 1000L / rate.framesPerSecond;
    }
}
