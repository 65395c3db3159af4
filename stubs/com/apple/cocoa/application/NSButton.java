// Stand-in for Cocoa-Java's NSButton, a check box here: its state is 0 or 1.
package com.apple.cocoa.application;

public class NSButton extends NSView {
    private int state;

    void load(String rest) {
    }

    void set(String value) {
        state = Integer.parseInt(value.trim());
    }

    String value() {
        return state + (isEnabled() ? "" : " (disabled)");
    }

    public int state() { return state; }
    public void setState(int state) { this.state = state; }
}
