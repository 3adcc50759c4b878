// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.masking;

import android.graphics.Rect;

/** A screen area to blank, optionally clipped; null clips are not applied. */
public class MaskRegion {
    public Rect bounds;
    public Integer clipLeft;
    public Integer clipTop;
    public Integer clipRight;
    public Integer clipBottom;
    public Integer topOffset;
    public boolean ignoreClipLeft;
}
