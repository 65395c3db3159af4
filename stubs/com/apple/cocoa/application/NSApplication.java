// Stand-in for Cocoa-Java's NSApplication. run() takes the user's input from standard input, a
// line at a time, until it ends:
//   NAME VALUE...  sets the control in outlet NAME of a shown window as a user would
//   NAME           clicks action NAME, a public method of a shown window's owner taking the sender
//   close, zoom    act on the front window
// The front window is searched first.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NSApplication {
    private static final NSApplication shared = new NSApplication();

    public static NSApplication sharedApplication() {
        return shared;
    }

    public static void beep() {
    }

    public void run() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null;) {
                try {
                    act(line.stripLeading());
                } catch (RuntimeException e) {
                    System.out.println(line + ": " + e);
                }
            }
        } catch (IOException e) {
            System.out.println("Reading the input: " + e);
        }
        System.exit(0);
    }

    private void act(String line) {
        if (line.isBlank()) return;
        Object[] windows = NSWindow.shown.toArray();
        if (windows.length > 0 && line.trim().equals("close")) {
            ((NSWindow) windows[windows.length - 1]).performClose(this);
            return;
        } else if (windows.length > 0 && line.trim().equals("zoom")) {
            ((NSWindow) windows[windows.length - 1]).performZoom(this);
            return;
        }
        int space = line.indexOf(' ');
        NSSelector action = new NSSelector(line.trim(), new Class[1]);
        for (int i = windows.length - 1; i >= 0; i--) {
            NSWindow window = (NSWindow) windows[i];
            if (space > 0 && window.outlets.containsKey(line.substring(0, space))) {
                ((NSView) window.outlets.get(line.substring(0, space))).set(line.substring(space + 1));
                return;
            } else if (space < 0 && action.implementedByObject(window.owner)) {
                action.invoke(window.owner, new Object[] {window});
                return;
            }
        }
        System.out.println("No shown window has an outlet or an action named '" + line.split(" ")[0] + "'");
    }
}
