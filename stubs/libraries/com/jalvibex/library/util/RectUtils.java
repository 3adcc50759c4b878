// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.util;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class RectUtils {
    public static boolean isEmpty(Rect rect) {
        return rect == null || rect.isEmpty();
    }

    /** Joins intersecting rectangles into their bounding rectangle until none intersect. */
    public static List<Rect> merge(List<Rect> rects) {
        List<Rect> merged = new ArrayList<>();
        for (Rect rect : rects) {
            Rect joined = new Rect(rect);
            for (int i = merged.size() - 1; i >= 0; i--) {
                if (Rect.intersects(merged.get(i), joined)) {
                    joined.union(merged.remove(i));
                    i = merged.size();
                }
            }
            merged.add(joined);
        }
        return merged;
    }
}
