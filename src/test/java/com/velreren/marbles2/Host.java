package com.velreren.marbles2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.vending.billing.StoreStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part, as a phone does it: the store app's billing service and the media player. */
final class Host {
    static StoreStandIn setUp() {
        Application app = RuntimeEnvironment.getApplication();
        StoreStandIn store = new StoreStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(StoreStandIn.COMPONENT, store);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return store;
    }
}
