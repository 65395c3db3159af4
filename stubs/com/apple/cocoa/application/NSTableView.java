// Stand-in for Cocoa-Java's NSTableView: its nib line names the columns; it asks its data source
// for every cell, lets its delegate dress each one, and prints the rows.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSTableView extends NSView {
    private static final NSSelector numberOfRows = new NSSelector("numberOfRowsInTableView", new Class[1]);
    private static final NSSelector valueAt = new NSSelector("tableViewObjectValueForLocation", new Class[3]);
    private static final NSSelector willDisplay = new NSSelector("tableViewWillDisplayCell", new Class[4]);
    private NSTableColumn[] columns;
    Object dataSource, delegate;

    void load(String rest) {
        String[] names = rest.split(" ");
        columns = new NSTableColumn[names.length];
        for (int i = 0; i < names.length; i++) columns[i] = new NSTableColumn(names[i]);
    }

    /** The rows, a line each, cells apart by " | ". */
    String value() {
        StringBuffer rows = new StringBuffer();
        for (int c = 0; c < columns.length; c++) rows.append(c == 0 ? "" : " | ").append(columns[c].identifier());
        int count = ((Integer) numberOfRows.invoke(dataSource, new Object[] {this})).intValue();
        for (int r = 0; r < count; r++) {
            rows.append("\n   ");
            for (int c = 0; c < columns.length; c++) {
                NSTextFieldCell cell = new NSTextFieldCell(
                        valueAt.invoke(dataSource, new Object[] {this, columns[c], Integer.valueOf(r)}));
                if (willDisplay.implementedByObject(delegate)) {
                    willDisplay.invoke(delegate, new Object[] {this, cell, columns[c], Integer.valueOf(r)});
                }
                rows.append(c == 0 ? "" : " | ").append(cell);
            }
        }
        return rows.toString();
    }

    /**
     * Prints every row to standard output at once, where Cocoa's table only marks itself for
     * redrawing.
     */
    public void reloadData() {
        System.out.println("  " + value());
    }

    public float rowHeight() {
        return 17;
    }
}
