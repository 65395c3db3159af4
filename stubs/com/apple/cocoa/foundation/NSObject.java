// Stand-in for Cocoa-Java's NSObject: the root class the window controllers extend.
package com.apple.cocoa.foundation;

public class NSObject {
}
