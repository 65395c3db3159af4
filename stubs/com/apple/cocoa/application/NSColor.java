// Stand-in for Cocoa-Java's NSColor: red, green, blue and alpha.
package com.apple.cocoa.application;

/**
 * Components are kept as given, not clamped to 0 to 1 as Cocoa does; the gray and black here are
 * RGB, so redComponent works on them, where Cocoa throws.
 */
public class NSColor {
    private static final NSColor lightGray = colorWithCalibratedRGB(2 / 3f, 2 / 3f, 2 / 3f, 1);
    private static final NSColor black = colorWithCalibratedRGB(0, 0, 0, 1);
    private final float red, green, blue, alpha;

    private NSColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public static NSColor colorWithCalibratedRGB(float red, float green, float blue, float alpha) {
        return new NSColor(red, green, blue, alpha);
    }

    public static NSColor lightGrayColor() { return lightGray; }
    public static NSColor blackColor() { return black; }
    public float redComponent() { return red; }
    public float greenComponent() { return green; }
    public float blueComponent() { return blue; }
    public float alphaComponent() { return alpha; }

    public String toString() {
        return "RGBA " + red + " " + green + " " + blue + " " + alpha;
    }
}
