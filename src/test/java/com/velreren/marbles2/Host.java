package com.velreren.marbles2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part, as a phone does it: the store app's billing service and the media player. */
final class Host {
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    static StoreStandIn setUp() {
        Application app = RuntimeEnvironment.getApplication();
        StoreStandIn store = new StoreStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(StoreStandIn.COMPONENT, store);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return store;
    }

    /** The last sound made has played its 100 ms to the end and been released. */
    static void assertLastSoundPlayed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }
}
