/*
 * Runnable that plays sound number 1 on the game, then rebuilds the board through newRefreshBoard.
 */
package com.velreren.marbles2;

class GameStarter implements Runnable {
    final Game game;

    GameStarter(Game game) {
        this.game = game;
    }

    @Override
    public void run() {
        game.playSound(1);
        game.newRefreshBoard();
    }
}
