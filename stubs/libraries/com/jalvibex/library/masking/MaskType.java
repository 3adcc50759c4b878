// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.masking;

public enum MaskType {
    WholeScreen
}
