/*
 * Starts playback as soon as the MediaPlayer reports that it is prepared, the earliest point at
 * which start may be called.
 */
package com.velreren.marbles2;

import android.media.MediaPlayer;

class Game6x6PreparedListener implements MediaPlayer.OnPreparedListener {
    final GameTwo6x6 game;

    Game6x6PreparedListener(GameTwo6x6 game) {
        this.game = game;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
