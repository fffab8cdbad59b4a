package com.velreren.marbles2;

class GameAdListener extends com.google.android.gms.ads.a_2 {
    final Game game;

    GameAdListener(Game game) {
        this.game = game;
    }

    @Override
    public void c() {
        // Loads the next interstitial whenever c() is called.
        game.loadInterstitial();
    }
}
