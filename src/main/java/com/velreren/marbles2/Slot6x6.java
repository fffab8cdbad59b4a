package com.velreren.marbles2;

class Slot6x6 {
    final GameTwo6x6 game;
    /**
     * -1 marks a slot with no cell yet.
     */
    int position = -1;
    int value;
    boolean filled = false; // we not always have empty slots for balls at hand

    public Slot6x6(GameTwo6x6 game, int position, int value) {
        this.game = game;
        this.position = position;
        this.value = value;
    }

    /**
     * Acts only when ballBeta is free for both marbles and balls; then the slot and the ball at
     * ballAlpha both move there.
     */
    public void assign(int columns, int ballAlpha, int ballBeta) {
        if (game.freeCellsForMarbles.contains(ballBeta)) {
            // allow a free cell to contain a set
            if (game.freeCellsForBalls.contains(ballBeta)) {
                // exchange position with the empty cell
                position = ballBeta;
                // The ball moves with the slot, so the pair stays on one cell.
                game.ballAt(ballAlpha).position = ballBeta;

                // Every accepted move generates a new pair.
                game.generateNewPair(false);
            }
        }
    }
}
