package com.google.android.gms.common.stats;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.b.vt;
import com.google.android.gms.b.vy;

import java.util.List;

public class k {
    /**
     * WakeLock日志的等级
     */
    private static Integer c;
    private static k b;
    private static String a;

    static {
        a = "WakeLockTracker";
        b = new k();
    }

    public static k a() {
        return b;
    }

    /**
     * The level is read once and cached in c, so a later change to e.a has no effect until the
     * process restarts.
     */
    private static boolean a(final Context context) {
        if (c == null) {
            c = b();
        }
        return c.intValue() != f.b;
    }

    /**
     * When vt.a() is false or reading the flag throws SecurityException, returns f.b so tracking
     * stays off.
     */
    private static int b() {
        try {
            
            final boolean readConfig = vt.a();
            int value;
            if (readConfig) {
                value = ((Integer) e.a.c()).intValue();
            } else {
                value = f.b;
            }
            return value;
        } catch (SecurityException ex) {
            return f.b;
        }
    }

    /**
     * Same as the eight-argument overload with a timeout of 0.
     */
    public void a(final Context context, final String key, final int eventType, final String name,
            final String secondaryName, int lockType, final List packages) {
        this.a(context, key, eventType, name, secondaryName, lockType, packages, 0L);
    }

    public void a(final Context context, final String key, final int eventType, final String name,
            final String secondaryName, final int lockType, final List packages, final long timeout) {
        // Nothing is logged unless the level differs from f.b.
        if (a(context)) {
            // An empty or null key stops here; the event could not be matched without it.
            if (TextUtils.isEmpty(key)) {
                Log.e(a, "missing wakeLock key. " + key);
                return;
            }
            final long currentTimeMillis = System.currentTimeMillis();
            // Only event types 7, 8, 10 and 11 are sent; every other type is dropped without a log
            // line.
            if (7 == eventType || 8 == eventType || 10 == eventType || 11 == eventType) {
                final WakeLockEvent event = new WakeLockEvent(currentTimeMillis, eventType, name, lockType,
                        packages, key, SystemClock.elapsedRealtime(), vy.a(context), secondaryName, context
                                .getPackageName(), vy.b(context), timeout);
                // Any failure starting the logging service is logged and swallowed so the caller's
                // wake lock path keeps going.
                try {
                    final Intent putExtra = new Intent().setComponent(f.a).putExtra(
                            "com.google.android.gms.common.stats.EXTRA_LOG_EVENT", event);
                    context.startService(putExtra);
                } catch (Exception ex) {
                    Log.wtf(a, ex);
                }
            }
        }
    }
}
