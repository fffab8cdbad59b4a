package com.google.android.gms.common.stats;

import com.google.android.gms.b.vi;

public final class c {
    
    /**
     * 最多记录的事件数
     */
    public static vi a;
    
    /**
     * 最大分块大小
     */
    public static vi b;

    static {
        // Both limits default to 100 when no override is read through vi.
        a = vi.a("gms:common:stats:max_num_of_events", Integer.valueOf(100));
        b = vi.a("gms:common:stats:max_chunk_size", Integer.valueOf(100));
    }
}
