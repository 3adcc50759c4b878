// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library;

import com.jalvibex.library.data.FrameRate;
import com.jalvibex.library.util.Size;

import java.util.concurrent.TimeUnit;

public class SessionConfig {
    private final long startTimeMs;
    private final Orientation orientation;
    private final int generation;
    private final long maxFragmentDuration;
    private final Size videoSize;
    private final FrameRate frameRate;

    SessionConfig(long startTimeMs, Orientation orientation, int generation, long maxFragmentDuration, Size videoSize, FrameRate frameRate) {
        this.startTimeMs = startTimeMs;
        this.orientation = orientation;
        this.generation = generation;
        this.maxFragmentDuration = maxFragmentDuration;
        this.videoSize = videoSize;
        this.frameRate = frameRate;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTimeMs, TimeUnit.MILLISECONDS);
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getGeneration() {
        return generation;
    }

    /** In seconds. */
    public long getMaxFragmentDuration() {
        return maxFragmentDuration;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    public FrameRate getFrameRate() {
        return frameRate;
    }
}
