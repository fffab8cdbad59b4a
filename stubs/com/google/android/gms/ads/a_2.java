package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad listener; c() is called when a full-screen ad is closed.
 */
public abstract class a_2 {
    public void c() {
    }
}
