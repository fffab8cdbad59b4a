/*
 * Writes its fields to a Parcel in constructor order, and CREATOR reads them back in that same
 * order.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' wake lock event: the Parcelable that WakeLockTracker sends to the stats
 * logging service, holding the values WakeLockTracker gives it.
 */
public final class WakeLockEvent implements Parcelable {
    public final long timeMillis;
    public final int eventType;
    public final String name;
    public final int lockType;
    public final List<String> packages;
    public final String key;
    public final long elapsedRealtime;
    public final int deviceState;
    public final String secondaryName;
    public final String packageName;
    public final float batteryLevel;
    public final long timeout;

    public WakeLockEvent(long timeMillis, int eventType, String name, int lockType, List<String> packages,
            String key, long elapsedRealtime, int deviceState, String secondaryName, String packageName,
            float batteryLevel, long timeout) {
        this.timeMillis = timeMillis;
        this.eventType = eventType;
        this.name = name;
        this.lockType = lockType;
        this.packages = packages;
        this.key = key;
        this.elapsedRealtime = elapsedRealtime;
        this.deviceState = deviceState;
        this.secondaryName = secondaryName;
        this.packageName = packageName;
        this.batteryLevel = batteryLevel;
        this.timeout = timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timeMillis);
        out.writeInt(eventType);
        out.writeString(name);
        out.writeInt(lockType);
        out.writeStringList(packages);
        out.writeString(key);
        out.writeLong(elapsedRealtime);
        out.writeInt(deviceState);
        out.writeString(secondaryName);
        out.writeString(packageName);
        out.writeFloat(batteryLevel);
        out.writeLong(timeout);
    }

    public static final Parcelable.Creator<WakeLockEvent> CREATOR = new Parcelable.Creator<WakeLockEvent>() {
        @Override
        public WakeLockEvent createFromParcel(Parcel in) {
            long timeMillis = in.readLong();
            int eventType = in.readInt();
            String name = in.readString();
            int lockType = in.readInt();
            List<String> packages = new ArrayList<String>();
            in.readStringList(packages);
            return new WakeLockEvent(timeMillis, eventType, name, lockType, packages, in.readString(),
                    in.readLong(), in.readInt(), in.readString(), in.readString(), in.readFloat(),
                    in.readLong());
        }

        @Override
        public WakeLockEvent[] newArray(int size) {
            return new WakeLockEvent[size];
        }
    };
}
