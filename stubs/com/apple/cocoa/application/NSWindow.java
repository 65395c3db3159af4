// Stand-in for Cocoa-Java's NSWindow: a window is shown by printing its title and its controls;
// the shown ones, front last, are what a user's typed lines act on (NSApplication.run).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class NSWindow {
    static final Vector shown = new Vector();
    private static final NSSelector shouldClose = new NSSelector("windowShouldClose", new Class[1]);
    private static final NSSelector willClose = new NSSelector("windowWillClose", new Class[1]);
    private static final NSSelector standardFrame = new NSSelector("windowWillUseStandardFrame", new Class[2]);
    private final String title;
    private NSRect frame = new NSRect(100, 100, 460, 300);
    final Object owner;
    Object delegate;
    /** The controls of this window's nib, by outlet name. */
    final Map outlets = new LinkedHashMap();

    NSWindow(String title, Object owner) {
        this.title = title;
        this.owner = owner;
    }

    public void makeKeyAndOrderFront(Object sender) {
        synchronized (shown) {
            shown.remove(this);
            shown.add(this);
            StringBuffer text = new StringBuffer("== " + title + " ==");
            for (Iterator i = outlets.entrySet().iterator(); i.hasNext();) {
                Map.Entry outlet = (Map.Entry) i.next();
                String value = ((NSView) outlet.getValue()).value();
                if (value != null) text.append("\n  " + outlet.getKey() + ": " + value);
            }
            System.out.println(text);
        }
    }

    public boolean isVisible() {
        return shown.contains(this);
    }

    public void close() {
        if (willClose.implementedByObject(delegate)) willClose.invoke(delegate, new Object[] {new NSNotification()});
        shown.remove(this);
    }

    /** Closes unless the delegate's windowShouldClose says no. */
    public void performClose(Object sender) {
        if (shouldClose.implementedByObject(delegate)
                && !((Boolean) shouldClose.invoke(delegate, new Object[] {this})).booleanValue()) {
            return;
        }
        close();
    }

    public void performZoom(Object sender) {
        if (standardFrame.implementedByObject(delegate)) {
            frame = (NSRect) standardFrame.invoke(delegate, new Object[] {this, frame});
        }
    }

    public NSRect frame() {
        return frame;
    }

    public void setContentSize(NSSize size) {
        frame = new NSRect(frame.x(), frame.y(), size.width(), size.height());
    }

    /** Nothing is drawn here, so the view is not kept. */
    public void setContentView(NSView view) {
    }

    public String toString() {
        return title;
    }
}
