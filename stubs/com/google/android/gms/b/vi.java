package com.google.android.gms.b;

/**
 * Stand-in for Google Play services' flag: a key with a default. c() gives the override read
 * for that key on this machine, a Java system property of that name, else the default.
 */
public class vi {
    private final String key;
    private final Object defaultValue;

    private vi(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static vi a(String key, Integer defaultValue) {
        return new vi(key, defaultValue);
    }

    public static vi a(String key, Long defaultValue) {
        return new vi(key, defaultValue);
    }

    public Object c() {
        if (defaultValue instanceof Long) {
            return Long.getLong(key, (Long) defaultValue);
        }
        return Integer.getInteger(key, (Integer) defaultValue);
    }
}
