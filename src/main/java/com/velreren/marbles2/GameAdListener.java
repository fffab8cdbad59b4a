package com.velreren.marbles2;

class GameAdListener extends com.google.android.gms.ads.AdListener {
    final Game game;

    GameAdListener(Game game) {
        this.game = game;
    }

    @Override
    public void onAdClosed() {
        // Loads the next interstitial whenever the ad is closed.
        game.loadInterstitial();
    }
}
