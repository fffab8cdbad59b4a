package com.google.android.gms.b;

/**
 * Stand-in for Google Play services' check that the flags may be read. The flags of the
 * stand-in Flag are system properties, which may be read unless a security manager forbids it.
 */
public class FlagAccess {
    public static boolean isReadable() {
        try {
            System.getProperties();
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
