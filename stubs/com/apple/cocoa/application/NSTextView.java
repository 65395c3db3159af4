// Stand-in for Cocoa-Java's NSTextView: the chat screen. What is inserted while it is editable is
// kept and written to standard output.
package com.apple.cocoa.application;

public class NSTextView extends NSView {
    private final StringBuffer text = new StringBuffer();
    private boolean editable = true;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public synchronized void insertText(Object inserted) {
        if (!editable) return;
        text.append(inserted);
        System.out.print(inserted);
    }

    public String string() {
        return text.toString();
    }
}
