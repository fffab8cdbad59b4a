package com.velreren.marbles2;

class Game6x6AdListener extends com.google.android.gms.ads.AdListener {
    final GameTwo6x6 game;

    Game6x6AdListener(GameTwo6x6 game) {
        this.game = game;
    }

    @Override
    public void onAdClosed() {
        // Loads the next full-screen ad whenever the ad is closed.
        game.loadFullScreenAd();
    }
}
