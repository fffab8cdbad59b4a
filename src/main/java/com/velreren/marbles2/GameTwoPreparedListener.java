/*
 * Starts playback as soon as the MediaPlayer reports that it is prepared, the earliest point at
 * which start may be called.
 */
package com.velreren.marbles2;

import android.media.MediaPlayer;

class GameTwoPreparedListener implements MediaPlayer.OnPreparedListener {
    final GameTwo game;

    GameTwoPreparedListener(GameTwo game) {
        this.game = game;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
