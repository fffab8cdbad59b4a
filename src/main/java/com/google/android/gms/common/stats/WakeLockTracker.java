/*
 * Tracks wake lock events. When the cached log level is not LoggingConstants.LOG_LEVEL_OFF,
 * registerEvent checks the key and event type, builds a WakeLockEvent with the time, device state
 * and battery level, and starts LoggingConstants.STATS_SERVICE with the event as an extra. The
 * level is read at most once per process through readLogLevel and kept in the static logLevel, so
 * every caller shares it.
 */
package com.google.android.gms.common.stats;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.b.DeviceState;
import com.google.android.gms.b.FlagAccess;

import java.util.List;

/**
 * Used through the single instance from getInstance; it keeps no per-instance state, only the
 * static level cache.
 */
public class WakeLockTracker {
    /**
     * WakeLock日志的等级
     */
    private static Integer logLevel;
    /**
     * Created in the static block, so getInstance never returns null.
     */
    private static WakeLockTracker instance;
    private static String TAG;

    static {
        TAG = "WakeLockTracker";
        instance = new WakeLockTracker();
    }

    public static WakeLockTracker getInstance() {
        return instance;
    }

    /**
     * The level is read once and cached in logLevel, so a later change to WakeLockFlags.level has
     * no effect until the process restarts.
     */
    private static boolean isEnabled(final Context context) {
        // The first call pays for the flag read; every later call reuses the cached value,
        // whichever context it is given.
        if (logLevel == null) {
            logLevel = readLogLevel();
        }
        return logLevel.intValue() != LoggingConstants.LOG_LEVEL_OFF;
    }

    /**
     * When FlagAccess.isReadable() is false or reading the flag throws SecurityException, returns
     * LoggingConstants.LOG_LEVEL_OFF so tracking stays off.
     */
    private static int readLogLevel() {
        try {
            int value;
            // FlagAccess.isReadable() is checked before the flag is read, so an unreadable flag
            // gives LOG_LEVEL_OFF instead of a read attempt.
            if (FlagAccess.isReadable()) {
                value = ((Integer) WakeLockFlags.level.get()).intValue();
            } else {
                value = LoggingConstants.LOG_LEVEL_OFF;
            }
            return value;
        } catch (SecurityException ex) {
            return LoggingConstants.LOG_LEVEL_OFF;
        }
    }

    /**
     * Same as the full overload with a timeout of 0.
     */
    public void registerEvent(final Context context, final String key, final int eventType, final String name,
            final String secondaryName, int lockType, final List packages) {
        this.registerEvent(context, key, eventType, name, secondaryName, lockType, packages, 0L);
    }

    public void registerEvent(final Context context, final String key, final int eventType, final String name,
            final String secondaryName, final int lockType, final List packages, final long timeout) {
        // Nothing is logged unless the level differs from LoggingConstants.LOG_LEVEL_OFF.
        if (isEnabled(context)) {
            // TextUtils.isEmpty is also true for null, so a null key is logged and dropped here
            // too.
            if (TextUtils.isEmpty(key)) {
                Log.e(TAG, "missing wakeLock key. " + key);
                return;
            }
            // Wall-clock time is stored next to SystemClock.elapsedRealtime(), which counts from
            // boot and does not move when the user changes the clock.
            final long currentTimeMillis = System.currentTimeMillis();
            // Only event types 7, 8, 10 and 11 are sent; any other type is dropped without a log
            // line, as the test with type 9 checks.
            if (7 == eventType || 8 == eventType || 10 == eventType || 11 == eventType) {
                final WakeLockEvent event = new WakeLockEvent(currentTimeMillis, eventType, name, lockType,
                        packages, key, SystemClock.elapsedRealtime(), DeviceState.getDeviceState(context),
                        secondaryName, context.getPackageName(), DeviceState.getBatteryLevel(context), timeout);
                try {
                    // The event goes as a parcelable extra under the EXTRA_LOG_EVENT key; the
                    // receiver has to read that same key back.
                    context.startService(new Intent().setComponent(LoggingConstants.STATS_SERVICE).putExtra(
                            "com.google.android.gms.common.stats.EXTRA_LOG_EVENT", event));
                } catch (Exception ex) {
                    // Any failure to start the service is reported with Log.wtf and swallowed, so
                    // registerEvent never throws from here.
                    Log.wtf(TAG, ex);
                }
            }
        }
    }
}
