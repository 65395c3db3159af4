// Stand-in for Cocoa-Java's NSAlertPanel: an alert is printed, and a sheet with a modal delegate
// and a did-end selector is answered at once with the default button.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSAlertPanel {
    public static final int DefaultReturn = 1;

    public static int runInformationalAlert(String title, String message, String defaultButton,
            String alternateButton, String otherButton) {
        System.out.println("[Alert] " + title + ": " + message);
        return DefaultReturn;
    }

    public static void beginInformationalAlertSheet(String title, String defaultButton, String alternateButton,
            String otherButton, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector,
            NSSelector didDismissSelector, Object contextInfo, String message) {
        runInformationalAlert(title, message, defaultButton, alternateButton, otherButton);
        if (modalDelegate != null && didEndSelector != null) {
            didEndSelector.invoke(modalDelegate, new Object[] {docWindow, Integer.valueOf(DefaultReturn), contextInfo});
        }
    }
}
