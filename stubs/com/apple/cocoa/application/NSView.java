// Stand-in for Cocoa-Java's NSView, and here also the base of every control: what its nib line
// gives it, what a user's typed value does to it, and what a shown window prints of it.
package com.apple.cocoa.application;

public class NSView {
    private boolean enabled = true;

    /** The rest of the control's line in its nib. */
    void load(String rest) {
        set(rest);
    }

    /** A value typed for this control, as a user would leave it. */
    void set(String value) {
    }

    /** What a shown window prints for this control; null prints nothing. */
    String value() {
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
