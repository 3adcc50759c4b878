// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The fragments of a recording by path, in the order they were started. */
public class PersistentCompositeVideoInfo {
    private final LinkedHashMap<String, VideoInfoItem> items = new LinkedHashMap<>();
    private int pixelStride;

    public Set<Map.Entry<String, VideoInfoItem>> getEntries() {
        return items.entrySet();
    }

    public VideoInfoItem get(String path) {
        return items.get(path);
    }

    public void put(String path, VideoInfoItem item) {
        items.put(path, item);
    }

    public int getPixelStride() {
        return pixelStride;
    }

    public void setPixelStride(int pixelStride) {
        this.pixelStride = pixelStride;
    }
}
