package com.velreren.marbles2;

class GameTwoAdListener extends com.google.android.gms.ads.a_2 {
    final GameTwo game;

    GameTwoAdListener(GameTwo game) {
        this.game = game;
    }

    @Override
    public void c() {
        // Loads the next interstitial ad whenever c() is called.
        game.loadInterstitialAd();
    }
}
