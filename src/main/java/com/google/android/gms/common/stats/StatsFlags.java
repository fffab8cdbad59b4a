package com.google.android.gms.common.stats;

import com.google.android.gms.b.Flag;

/**
 * Both flags are created once, when the class loads; any override must use exactly these key
 * strings.
 */
public final class StatsFlags {
    
    /**
     * 最多记录的事件数
     */
    public static Flag maxNumOfEvents;
    
    /**
     * 最大分块大小
     */
    public static Flag maxChunkSize;

    static {
        // Both limits default to 100 when no override is read through Flag.
        maxNumOfEvents = Flag.of("gms:common:stats:max_num_of_events", Integer.valueOf(100));
        maxChunkSize = Flag.of("gms:common:stats:max_chunk_size", Integer.valueOf(100));
    }
}
