// Stand-in for Cocoa-Java's NSTextFieldCell: one cell of a table, as its delegate leaves it.
package com.apple.cocoa.application;

public class NSTextFieldCell {
    private final Object value;
    private NSColor backgroundColor;
    private boolean drawsBackground;

    NSTextFieldCell(Object value) {
        this.value = value;
    }

    public void setBackgroundColor(NSColor color) { backgroundColor = color; }
    public void setDrawsBackground(boolean draws) { drawsBackground = draws; }

    public String toString() {
        return drawsBackground ? value + "[" + backgroundColor + "]" : String.valueOf(value);
    }
}
