package com.google.android.gms.common.stats;

import com.google.android.gms.b.Flag;

/**
 * The two keys differ in case, "wakeLocks" and "wakelocks"; each must be read and overridden
 * exactly as written here.
 */
public final class WakeLockFlags {
    
    /**
     * wakeLock的日志等级
     */
    public static Flag level;
    
    /**
     * wakeLock的超时时长
     */
    public static Flag timeOutDuration;

    static {
        // Level defaults to LoggingConstants.LOG_LEVEL_OFF, which WakeLockTracker treats as "tracking
        // disabled"; timeout defaults to 600000 ms, that is 10 minutes.
        level = Flag.of("gms:common:stats:wakeLocks:level", Integer.valueOf(LoggingConstants.LOG_LEVEL_OFF));
        timeOutDuration = Flag.of("gms:common:stats:wakelocks:time_out_duration", Long.valueOf(600000L));
    }
}
