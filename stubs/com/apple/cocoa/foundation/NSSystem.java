// Stand-in for Cocoa-Java's NSSystem: the user's login name.
package com.apple.cocoa.foundation;

public class NSSystem {
    public static String currentUserName() {
        return System.getProperty("user.name");
    }
}
