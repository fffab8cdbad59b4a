package com.velreren.marbles2;

class Slot {
    final GameTwo game;
    /**
     * -1 marks a slot with no cell yet.
     */
    int position = -1;
    int value;
    boolean filled = false; // we not always have empty slots for balls at hand

    public Slot(GameTwo game, int position, int value) {
        this.game = game;
        this.position = position;
        this.value = value;
    }

    /**
     * Moves the slot and the ball at ballAlpha to ballBeta only when ballBeta is free for both
     * marbles and balls; otherwise nothing changes.
     */
    public void assign(int columns, int ballAlpha, int ballBeta) {
        if (game.freeMarbleCells.contains(ballBeta)) {
            // allow a free cell to contain a set
            if (game.freeBallCells.contains(ballBeta)) {
                // exchange position with the empty cell
                position = ballBeta;
                // The ball moves with the slot, so both stay on the same cell.
                game.getBallAt(ballAlpha).position = ballBeta;

                // Every accepted move generates a new pair.
                game.generateNewPair(false);
            }
        }
    }
}
