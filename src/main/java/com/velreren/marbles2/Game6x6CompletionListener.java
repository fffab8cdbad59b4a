/*
 * Releases each MediaPlayer once its playback completes, freeing its resources; a released player
 * cannot be started again.
 */
package com.velreren.marbles2;

import android.media.MediaPlayer;

class Game6x6CompletionListener implements MediaPlayer.OnCompletionListener {
    final GameTwo6x6 game;

    Game6x6CompletionListener(GameTwo6x6 game) {
        this.game = game;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
