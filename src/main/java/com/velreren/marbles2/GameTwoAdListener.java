package com.velreren.marbles2;

class GameTwoAdListener extends com.google.android.gms.ads.AdListener {
    final GameTwo game;

    GameTwoAdListener(GameTwo game) {
        this.game = game;
    }

    @Override
    public void onAdClosed() {
        // Loads the next interstitial ad whenever the ad is closed.
        game.loadInterstitialAd();
    }
}
