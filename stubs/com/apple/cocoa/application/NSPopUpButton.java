// Stand-in for Cocoa-Java's NSPopUpButton: its nib line lists the items; a user picks one by
// its title.
package com.apple.cocoa.application;

import java.util.Arrays;
import java.util.List;

public class NSPopUpButton extends NSView {
    private List items;
    private int selected;

    void load(String rest) {
        items = Arrays.asList(rest.split(" "));
    }

    void set(String title) {
        selectItemWithTitle(title.trim());
    }

    String value() {
        return titleOfSelectedItem() + " " + items + (isEnabled() ? "" : " (disabled)");
    }

    /** A title that no item has leaves the selection as it is. */
    public void selectItemWithTitle(String title) {
        if (items.contains(title)) selected = items.indexOf(title);
    }

    public String titleOfSelectedItem() { return (String) items.get(selected); }
    public void selectItemAtIndex(int index) { selected = index; }
    public int indexOfSelectedItem() { return selected; }
}
