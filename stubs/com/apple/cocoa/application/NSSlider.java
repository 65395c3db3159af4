// Stand-in for Cocoa-Java's NSSlider.
package com.apple.cocoa.application;

public class NSSlider extends NSView {
    private float value;

    void load(String rest) {
    }

    void set(String typed) {
        value = Float.parseFloat(typed.trim());
    }

    String value() {
        return Float.toString(value);
    }

    public float floatValue() { return value; }
    public void setFloatValue(float value) { this.value = value; }
}
