package com.google.android.gms.common.stats;

import android.content.ComponentName;

/**
 * Stand-in for Google Play services' stats constants: a is the component of the stats logging
 * service, b the logging level that means "tracking disabled".
 */
public final class f {
    public static final ComponentName a = new ComponentName("com.google.android.gms",
            "com.google.android.gms.common.stats.StatsLoggingService");
    public static final int b = 0;
}
