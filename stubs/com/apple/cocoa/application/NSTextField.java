// Stand-in for Cocoa-Java's NSTextField: a line of text a user types.
package com.apple.cocoa.application;

public class NSTextField extends NSView {
    private String text = "";
    private NSColor textColor = NSColor.blackColor();

    void set(String value) {
        text = value;
    }

    String value() {
        return text + (textColor == NSColor.lightGrayColor() ? " (grey)" : "");
    }

    public String stringValue() { return text; }
    public void setStringValue(String text) { this.text = text; }
    /**
     * Does nothing here; Cocoa's selectText selects the field's text.
     */
    public void selectText(Object sender) { }
    public void setTextColor(NSColor color) { textColor = color; }
}
