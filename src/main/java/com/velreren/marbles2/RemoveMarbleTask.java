/*
 * Runnable that Marble.award posts 500 ms after a match. It removes the marble and the ball found
 * at the matched cell, plays sound 1, then recomputes free cells before redrawing the board.
 */
package com.velreren.marbles2;

class RemoveMarbleTask implements Runnable {
    final Marble marble;
    final int index;

    RemoveMarbleTask(Marble marble, int tilePosition) {
        this.marble = marble;
        this.index = tilePosition;
    }

    @Override
    public void run() {
        marble.game.marbles.remove(marble.game.getMarbleAt(index));
        marble.game.balls.remove(marble.game.getBallAt(index));

        // play sound
        marble.game.playSound(1);
        marble.game.updateFreeCells();
        marble.game.refreshBoard();
    }
}
