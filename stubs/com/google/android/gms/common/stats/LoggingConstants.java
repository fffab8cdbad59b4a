package com.google.android.gms.common.stats;

import android.content.ComponentName;

/**
 * Stand-in for Google Play services' stats constants: STATS_SERVICE is the component of the stats
 * logging service, LOG_LEVEL_OFF the logging level that means "tracking disabled".
 */
public final class LoggingConstants {
    public static final ComponentName STATS_SERVICE = new ComponentName("com.google.android.gms",
            "com.google.android.gms.common.stats.StatsLoggingService");
    public static final int LOG_LEVEL_OFF = 0;
}
