/*
 * Releases each MediaPlayer once its playback completes, freeing its resources; a released player
 * cannot be started again.
 */
package com.velreren.marbles2;

import android.media.MediaPlayer;

class GameCompletionListener implements MediaPlayer.OnCompletionListener {
    final Game game;

    GameCompletionListener(Game game) {
        this.game = game;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
