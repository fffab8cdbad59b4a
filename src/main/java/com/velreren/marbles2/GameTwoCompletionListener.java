/*
 * Releases each MediaPlayer once its playback completes, freeing its resources; a released player
 * cannot be started again.
 */
package com.velreren.marbles2;

import android.media.MediaPlayer;

class GameTwoCompletionListener implements MediaPlayer.OnCompletionListener {
    final GameTwo game;

    GameTwoCompletionListener(GameTwo game) {
        this.game = game;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
