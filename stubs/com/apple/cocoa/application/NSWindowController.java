// Stand-in for Cocoa-Java's NSWindowController: loads the window file NAME.nib from the classpath.
// A line of it, "OUTLET TYPE REST", makes a control of that type from REST and puts it in the
// owner's field OUTLET ("names[2]" is element 2 of the array field names); the one NSWindow line
// takes REST as its title; a line "delegate" makes the owner the delegate of the window and the
// data source and delegate of its tables.
package com.apple.cocoa.application;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSWindowController {
    private final String nibName;
    private final Object owner;
    private NSWindow window;

    public NSWindowController(String nibName, Object owner) {
        this.nibName = nibName;
        this.owner = owner;
    }

    public NSWindow window() {
        if (window == null) {
            try {
                load();
            } catch (Exception e) {
                throw new RuntimeException("Could not load " + nibName + ".nib", e);
            }
        }
        return window;
    }

    private void load() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream(nibName + ".nib"), "UTF-8"));
        boolean delegate = false;
        Map controls = new LinkedHashMap();
        for (String line; (line = in.readLine()) != null;) {
            String[] parts = line.trim().split(" ", 3);
            String rest = parts.length > 2 ? parts[2] : "";
            if (parts[0].equals("delegate")) {
                delegate = true;
            } else if (parts.length < 2) {
                continue;
            } else if (parts[1].equals("NSWindow")) {
                window = new NSWindow(rest, owner);
                connect(parts[0], window);
            } else {
                NSView control = (NSView) Class.forName("com.apple.cocoa.application." + parts[1])
                        .getDeclaredConstructor().newInstance();
                control.load(rest);
                controls.put(parts[0], control);
                connect(parts[0], control);
            }
        }
        in.close();
        window.outlets.putAll(controls);
        if (!delegate) return;
        window.delegate = owner;
        for (Iterator i = controls.values().iterator(); i.hasNext();) {
            Object control = i.next();
            if (control instanceof NSTableView) ((NSTableView) control).dataSource = ((NSTableView) control).delegate = owner;
        }
    }

    /** Sets the owner's field of that name, or the element of its array field. */
    private void connect(String outlet, Object made) throws Exception {
        int bracket = outlet.indexOf('[');
        String name = bracket < 0 ? outlet : outlet.substring(0, bracket);
        Field field = null;
        for (Class c = owner.getClass(); field == null && c != null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        if (field == null) throw new NoSuchFieldException(owner.getClass().getName() + "." + name);
        field.setAccessible(true);
        if (bracket < 0) {
            field.set(owner, made);
        } else {
            Array.set(field.get(owner), Integer.parseInt(outlet.substring(bracket + 1, outlet.length() - 1)), made);
        }
    }
}
