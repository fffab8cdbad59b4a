package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad listener; onAdClosed() is called when a full-screen ad is closed.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
