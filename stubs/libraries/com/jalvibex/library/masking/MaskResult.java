// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.masking;

import java.util.List;

public class MaskResult {
    public final MaskType type;
    public final List<MaskRegion> regions;

    public MaskResult(MaskType type, List<MaskRegion> regions) {
        this.type = type;
        this.regions = regions;
    }
}
