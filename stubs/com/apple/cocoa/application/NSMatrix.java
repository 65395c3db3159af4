// Stand-in for Cocoa-Java's NSMatrix, a column of radio buttons here: its nib line names the rows;
// a user picks a row by its number.
package com.apple.cocoa.application;

public class NSMatrix extends NSView {
    private String[] rows;
    private int selectedRow;

    void load(String rest) {
        rows = rest.split(" ");
    }

    void set(String row) {
        selectedRow = Integer.parseInt(row.trim());
    }

    String value() {
        return selectedRow + " (" + rows[selectedRow] + ")";
    }

    public void selectCellAtLocation(int row, int column) { selectedRow = row; }
    public int selectedRow() { return selectedRow; }
}
