package com.google.android.gms.common.stats;

import com.google.android.gms.b.vi;

public final class e {
    
    /**
     * wakeLock的日志等级
     */
    public static vi a;
    
    /**
     * wakeLock的超时时长
     */
    public static vi b;

    static {
        // Level defaults to f.b, which k treats as "tracking disabled"; timeout defaults to 600000
        // ms, that is 10 minutes.
        a = vi.a("gms:common:stats:wakeLocks:level", Integer.valueOf(f.b));
        b = vi.a("gms:common:stats:wakelocks:time_out_duration", Long.valueOf(600000L));
    }
}
