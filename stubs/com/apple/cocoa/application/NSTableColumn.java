// Stand-in for Cocoa-Java's NSTableColumn.
package com.apple.cocoa.application;

public class NSTableColumn {
    private final Object identifier;

    NSTableColumn(Object identifier) {
        this.identifier = identifier;
    }

    public Object identifier() {
        return identifier;
    }
}
