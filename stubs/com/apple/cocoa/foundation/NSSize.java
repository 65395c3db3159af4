// Stand-in for Cocoa-Java's NSSize.
package com.apple.cocoa.foundation;

public class NSSize {
    private final float width, height;

    public NSSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width() { return width; }
    public float height() { return height; }
}
