// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.data;

public class SkipFrameEvent {
    public enum Type {
        Start,
        End
    }

    public final long timestamp;
    public final Type type;
    public final boolean isSynthetic;

    public SkipFrameEvent(long timestamp, Type type) {
        this(timestamp, type, false);
    }

    private SkipFrameEvent(long timestamp, Type type, boolean isSynthetic) {
        this.timestamp = timestamp;
        this.type = type;
        this.isSynthetic = isSynthetic;
    }

    public SkipFrameEvent withIsSynthetic(boolean isSynthetic) {
        return new SkipFrameEvent(timestamp, type, isSynthetic);
    }
}
