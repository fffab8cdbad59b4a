package com.velreren.marbles2;

class Game6x6AdListener extends com.google.android.gms.ads.a_2 {
    final GameTwo6x6 game;

    Game6x6AdListener(GameTwo6x6 game) {
        this.game = game;
    }

    @Override
    public void c() {
        // Loads the next full-screen ad whenever c() is called.
        game.loadFullScreenAd();
    }
}
