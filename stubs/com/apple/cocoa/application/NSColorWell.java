// Stand-in for Cocoa-Java's NSColorWell: its nib line, or a user, gives red, green, blue and
// alpha.
package com.apple.cocoa.application;

public class NSColorWell extends NSView {
    private NSColor color = NSColor.blackColor();

    void set(String components) {
        String[] parts = components.trim().split(" ");
        color = NSColor.colorWithCalibratedRGB(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
                Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
    }

    String value() {
        return color.toString();
    }

    public NSColor color() { return color; }
}
