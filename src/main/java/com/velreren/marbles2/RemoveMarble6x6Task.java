/*
 * Runnable that Marble6x6.award posts 500 ms after a match. It removes the marble and the number
 * ball found at the matched cell, plays sound 1, then recomputes free cells before redrawing the
 * board.
 */
package com.velreren.marbles2;

class RemoveMarble6x6Task implements Runnable {
    final Marble6x6 marble;
    final int index;

    RemoveMarble6x6Task(Marble6x6 marble, int tilePosition) {
        this.marble = marble;
        this.index = tilePosition;
    }

    @Override
    public void run() {
        marble.game.marbles.remove(marble.game.marbleAt(index));
        marble.game.numberBalls.remove(marble.game.ballAt(index));

        // play sound
        marble.game.playSound(1);
        marble.game.updateFreeCells();
        marble.game.refreshBoard();
    }
}
