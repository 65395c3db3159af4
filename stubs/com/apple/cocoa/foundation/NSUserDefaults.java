// Stand-in for Cocoa-Java's NSUserDefaults: the saved preferences, kept in a properties file in
// the user's home (-Dlux.defaults=PATH names another, so tests and two players on one machine
// keep their own).
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class NSUserDefaults {
    private static NSUserDefaults standard;
    private final File file;
    private final Properties values = new Properties();

    private NSUserDefaults(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                System.out.println("Could not read the preferences in " + file + ": " + e);
            }
        }
    }

    public static synchronized NSUserDefaults standardUserDefaults() {
        if (standard == null) {
            String path = System.getProperty("lux.defaults",
                    new File(System.getProperty("user.home"), ".game-defaults.properties").getPath());
            standard = new NSUserDefaults(new File(path));
        }
        return standard;
    }

    public Object objectForKey(String key) {
        // Gives the value back as a String whatever type was set, unlike Cocoa, which returns the
        // stored object.
        return values.getProperty(key);
    }

    public int integerForKey(String key) {
        return (int) floatForKey(key);
    }

    public float floatForKey(String key) {
        try {
            return Float.parseFloat(values.getProperty(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A null value removes the key. */
    public void setObjectForKey(Object value, String key) {
        if (value == null) values.remove(key);
        else values.setProperty(key, String.valueOf(value));
        // Unlike Cocoa, which saves set values later or on synchronize, this stub rewrites the
        // whole file on every set.
        synchronize();
    }

    public void setIntegerForKey(int value, String key) {
        setObjectForKey(Integer.toString(value), key);
    }

    public void setFloatForKey(float value, String key) {
        setObjectForKey(Float.toString(value), key);
    }

    public synchronized boolean synchronize() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, "the game's preferences");
            return true;
        } catch (IOException e) {
            System.out.println("Could not save the preferences in " + file + ": " + e);
            return false;
        }
    }
}
