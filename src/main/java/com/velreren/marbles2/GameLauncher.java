/*
 * Runnable posted after a level 3 purchase. It builds an intent for Game, stores it in Complete's
 * intent field, starts that activity and finishes Complete so it leaves the back stack.
 */
package com.velreren.marbles2;

import android.content.Intent;

class GameLauncher implements Runnable {
    final CompletePurchaseListener purchaseListener;

    GameLauncher(CompletePurchaseListener listener) {
        purchaseListener = listener;
    }

    @Override
    public void run() {
        purchaseListener.complete.intent = new Intent(purchaseListener.complete,
                Game.class);
        purchaseListener.complete.startActivity(purchaseListener.complete.intent);
        purchaseListener.complete.finish();
    }
}
