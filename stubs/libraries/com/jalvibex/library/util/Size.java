// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
