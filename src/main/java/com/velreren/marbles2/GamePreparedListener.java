/*
 * Starts playback as soon as the MediaPlayer reports it is prepared, the earliest allowed point.
 */
package com.velreren.marbles2;

import android.media.MediaPlayer;

class GamePreparedListener implements MediaPlayer.OnPreparedListener {
    final Game game;

    GamePreparedListener(Game game) {
        this.game = game;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
