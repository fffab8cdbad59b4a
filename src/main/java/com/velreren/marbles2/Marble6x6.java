package com.velreren.marbles2;

import android.os.Handler;

import java.util.ArrayList;

class Marble6x6 {
    final GameTwo6x6 game;
    /**
     * -1 marks a marble that has no cell yet.
     */
    int position = -1;
    int value;
    int points = 1;

    public Marble6x6(GameTwo6x6 game, int position, int value, int points) {
        this.game = game;
        this.position = position;
        this.value = value;
        this.points = points;
    }

    /**
     * Scores a match at tilePosition; the marble and ball leave the board 500 ms later.
     */
    void award(int tilePosition) {
        // don't show the exchange of color if we have a match
        game.keepColors = true;

        // The 500 ms delay keeps the matched pair on screen before RemoveMarble6x6Task removes it.
        new Handler().postDelayed(
                new RemoveMarble6x6Task(this, tilePosition),
                500);

        // show the achieved score
        game.score = game.score + points;
        game.scoreView.setText(game.getString(R.string.score_format, game.score));

        // a match was found, so the next new ball's points rise by one
        game.matchMade = true;
    }

    /**
     * With 6 columns and ballAlpha 14, the neighbours are 8, 20, 13 and 15. Row ends are not
     * checked, so neighbours can wrap to the next row.
     */
    public void tryMove(int columns, int ballAlpha, int ballBeta) {

        // populate the list of manhattan neighbours to the start cell
        int[] manhattanGrid = {
                ballAlpha - columns, // up
                ballAlpha + columns, // down
                ballAlpha - 1, // left
                ballAlpha + 1 // right
        };

        // only cells with balls or with marbles (without ball) are relevant
        game.pairedCells.clear();
        // Index i of marbles is paired with index i of numberBalls, so both lists must stay
        // aligned; pairedCells is rebuilt here.
        for (int ballIndex = 0; ballIndex < game.marbles.size(); ballIndex++) {
            // if the slot lies on the cell of the ball with the same index
            if (game.marbles.get(ballIndex).position ==
                    game.numberBalls.get(ballIndex).position) {
                // mark the slot as used
                game.marbles.get(ballIndex).filled = true;

                // we're interested in list cells with assigned marbles
                game.pairedCells.add(game.marbles.get(ballIndex).position);
            }
        }

        // only neighbour cells with a marble that holds no matched ball are accepted for move
        ArrayList<Integer> suitableNeighbours = new ArrayList<>();
        for (int currentIndex : manhattanGrid) {
            // A neighbour is kept only if it is not a free marble cell and not already holding a
            // matched pair.
            if (!game.freeCellsForMarbles.contains(currentIndex) && !game.pairedCells.contains(currentIndex)) {
                suitableNeighbours.add(currentIndex);
            }
        }

        // move only onto one of the suitable neighbours
        if (suitableNeighbours.contains(ballBeta)) {
            // exchange position with the empty cell
            position = ballBeta;

            // Free cells are refreshed before the match test, so it sees the new position.
            game.updateFreeCells();

            boolean moveAccepted = false;

            // a match is only possible on a cell that is neither a free ball cell nor a free marble cell
            if (!game.freeCellsForBalls.contains(ballBeta) &&
                    !game.freeCellsForMarbles.contains(ballBeta)) {

                // move gave marbles/balls with equal values
                if (game.ballAt(ballBeta).value == game.marbleAt(ballBeta).value) {
                    // award this bogey
                    award(ballBeta);
                    // A match brings no new pair.
                    moveAccepted = true;
                } else {
                    // it's NOT a match, tint the move cell
                    game.tintTheImageView(game.findViewById(game.tappedCell + game.tableBaseId));
                }
            }
            if (!moveAccepted) {
                // A non-match, or a move onto a free cell, always produces a new pair.
                game.generateNewPair(false);
            }
        }
        // Runs even when the move is refused, so the free-cell lists always match the board.
        game.updateFreeCells();
    }
}
