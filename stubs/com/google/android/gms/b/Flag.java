package com.google.android.gms.b;

/**
 * Stand-in for Google Play services' flag: a key with a default. get() gives the override read
 * for that key on this machine, a Java system property of that name, else the default.
 */
public class Flag {
    private final String key;
    private final Object defaultValue;

    private Flag(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static Flag of(String key, Integer defaultValue) {
        return new Flag(key, defaultValue);
    }

    public static Flag of(String key, Long defaultValue) {
        return new Flag(key, defaultValue);
    }

    public Object get() {
        if (defaultValue instanceof Long) {
            return Long.getLong(key, (Long) defaultValue);
        }
        return Integer.getInteger(key, (Integer) defaultValue);
    }
}
