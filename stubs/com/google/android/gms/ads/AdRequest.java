package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request; it carries nothing, as the stand-in ads need
 * nothing. No network.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        /**
         * The id is ignored. The real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
