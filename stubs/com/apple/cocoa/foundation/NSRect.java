// Stand-in for Cocoa-Java's NSRect: a window's frame.
package com.apple.cocoa.foundation;

public class NSRect {
    private final float x, y, width, height;

    public NSRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float x() { return x; }
    public float y() { return y; }
    public float width() { return width; }
    public float height() { return height; }

    public String toString() {
        return "{{" + x + ", " + y + "}, {" + width + ", " + height + "}}";
    }
}
