// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture.frame;

import com.jalvibex.library.data.DiskMemoryLevel;

public class FrameMetadata {
    public final DiskMemoryLevel diskMemoryLevel;
    public final boolean isBlank;

    public FrameMetadata(DiskMemoryLevel diskMemoryLevel, boolean isBlank) {
        this.diskMemoryLevel = diskMemoryLevel;
        this.isBlank = isBlank;
    }
}
