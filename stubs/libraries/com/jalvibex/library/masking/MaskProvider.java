// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.masking;

import java.util.ArrayList;

/** Nothing registers views to mask in this stand-in, so every frame stays whole (no type, no regions). */
public class MaskProvider {
    public MaskResult getMasks(long fromTimestamp, long toTimestamp, int orientation, boolean viewBased) {
        return new MaskResult(null, new ArrayList<>());
    }
}
