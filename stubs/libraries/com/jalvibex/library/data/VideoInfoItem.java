// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.data;

import com.jalvibex.library.Orientation;

public class VideoInfoItem {
    public final long StartMs;
    public boolean HasVideo;
    public Orientation Orientation;
    public final DiskMemoryLevel DiskMemoryLevel;
    public long DurationMs;

    public VideoInfoItem(long startMs, boolean hasVideo, Orientation orientation, DiskMemoryLevel diskMemoryLevel) {
        this.StartMs = startMs;
        this.HasVideo = hasVideo;
        this.Orientation = orientation;
        this.DiskMemoryLevel = diskMemoryLevel;
    }
}
