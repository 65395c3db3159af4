// Stand-in for Cocoa-Java's NSNotification: what a window hands its delegate's windowWillClose.
package com.apple.cocoa.foundation;

public class NSNotification {
}
