/*
 * Runs one level of a grid puzzle as an Android activity: a square board of ImageViews holds
 * numbered balls (Marble objects in balls) and coloured marbles (Slot objects in marbles), each
 * keyed by a cell index. onCreate reads the level layout, takes sizes and assets from initLevel,
 * collects the cell views in row order, seeds three ball–marble pairs with generateNewPair(true)
 * and draws them with refreshBoard. Each tap goes through onClick_image, which selects a ball or
 * hands a move or assignment to the piece objects, then redraws; generateNewPair(false) is the
 * public per-turn spawn step. freeBallCells and freeMarbleCells are shared lists that
 * updateFreeCells rebuilds before placement checks, so they hold only right after that call. The
 * game ends through showGameOver when the board is full or point values pass 399, and the high
 * score is kept per level in shared preferences.
 */
package com.velreren.marbles2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.velreren.marbles2.dialogs.GameOverDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Game state, level rules and the random draw sequences are all instance fields, so each launch of
 * the activity starts with counters at their defaults.
 */
public  class GameTwo extends android.support.v7.app.AppCompatActivity {



    /**
     * Turns since the last pair-timer reset; generateNewPair(false) raises it and sets it to -1
     * once it passes turnsPerPair.
     */
    private int turnCounter;
    /**
     * The turnCounter value on which a turn first tries to put a ball and a marble into one shared
     * free cell; redrawn from 0 to turnsPerPair - 1 at each reset.
     */
    private int pairTurn;
    /**
     * Set by initLevel: 20 on the five-column level, 5 on the six-column one.
     */
    private int turnsPerPair;

    /**
     * When false, numbers of 100 and up show only their last two digits and drawCellNumber draws
     * the hundreds digit as lines; read with a default of true.
     */
    private boolean threeDigitNumbers;

    private Tracker tracker;

    private android.content.SharedPreferences prefs;

    /**
     * Layout id from the launching intent; comparing it with R.layout.gametwo picks the level and
     * its high-score key.
     */
    private int levelLayout;
    /**
     * Id of the first cell view; a cell's index is its view id minus this, so the cell ids must
     * run consecutively in the same row-major order as cellViews.
     */
    int tableResId;
    int score;
    private int highScore;

    private InterstitialAd interstitialAd;


    /** effective side of table */
    private int cellsPerRow;
    private AdView adView;

    private Paint textPaint;
    private Paint linePaint;

    /**
     * Read position in shuffledBallTypeIds, counting down; a negative value makes getNextBallType
     * build and shuffle a new cycle.
     */
    private int ballTypeIndex;
    /**
     * Read position in marbleColorIds, counting down; a negative value makes getNextMarbleColor
     * reshuffle.
     */
    private int marbleColorIndex;

    /**
     * All ball type indices; the extra duplicate in each type cycle is picked from here.
     */
    private ArrayList<Integer> ballTypeIds;
    /**
     * Current cycle of ball types: every index once plus one random repeat, shuffled.
     */
    private ArrayList<Integer> shuffledBallTypeIds;
    /**
     * All marble colour indices, reshuffled in place whenever a cycle is used up.
     */
    private ArrayList<Integer> marbleColorIds;

    private Random random = new Random();


    private Point screenSize = new Point();

    /**
     * Cell views in row-major order as collected in onCreate, so list index equals cell number and
     * a step of cellsPerRow moves one row.
     */
    public ArrayList<ImageView> cellViews = new ArrayList<ImageView>();


    /**
     * Balls on the board; each Marble carries a cell position, a type value indexing ballDrawables
     * and a points value.
     */
    ArrayList <Marble> balls          = new ArrayList<Marble>();
    /**
     * Marbles on the board; each Slot carries a cell position and a colour value indexing
     * marbleDrawables. refreshBoard pairs this list with balls by index.
     */
    ArrayList <Slot> marbles        = new ArrayList<Slot>();

    /**
     * Cells with no ball and cells with no marble; rebuilt by updateFreeCells and out of date as
     * soon as a piece is added or moved.
     */
    ArrayList <Integer> freeBallCells = new ArrayList<Integer>();
    ArrayList <Integer> freeMarbleCells = new ArrayList<Integer>();

    ArrayList <Integer> pairedCells = new ArrayList<Integer>();

    /**
     * Ball and marble images for the level, chosen by initLevel; the ball array's length also
     * fixes how many types and colours allIndices yields.
     */
    private Integer [] ballDrawables;
    private Integer [] marbleDrawables;

    /**
     * Decoded once in onCreate to measure cells, then reused by refreshBoard for each marble
     * drawn.
     */
    private Bitmap marbleBitmap;

    private Bitmap.Config bitmapConfig;
    /**
     * Cell size is taken from the first marble image, so every composed cell bitmap matches that
     * image's size and config.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Computed from ints, so halving truncates first: a width of 75 gives 37.0, and balls are then
     * drawn at a quarter-cell offset of 18.5.
     */
    private float halfCellWidth;
    private float halfCellHeight;

    private int selectedCell = -1;                 //This is the number of a cell that was selected on previous iteration.
    /**
     * Points given to each new ball; starts at 1 and rises by one on the first normal turn after a
     * match.
     */
    private int nextBallPoints = 1;

    /**
     * Cell of the latest tap, used to tint that cell.
     */
    int tappedCell = -1;

    boolean skipColorCheck;         //This is to switch off the color check in refreshBoard() in cases when it needs to be switched off.
    boolean matchMade;          //This is false unless the player has made a match. When he did, this gets true
    // to indicate that the next new ball gets one more point.

    Rect textBounds = new Rect();

    /**
     * Uniform random index into the list; throws if the list is empty, because nextInt needs a
     * positive bound.
     */
    private int randomIndex(List list) {
        return random.nextInt(list.size());
    }

    //Generates a ball at a random free position (pos == -1) or at the given one; null if none fits.
    private Marble generateBall(int points, ArrayList <Integer> src, ArrayList <Integer> posArray, int pos) {
        // Each pass draws the next type from the shared cycle, so failed attempts still use up
        // draws. temp only tracks which types have been tried: a pass removes the drawn type, and
        // the loop stops once every value copied from src has come up and failed. With pos == -1
        // each cell of posArray is tried in random order for that type; otherwise only pos is
        // tried.
        List <Integer> temp = new ArrayList<Integer>();

        int color;

        for (int i = 0; i < src.size(); i++) {
            temp.add(i, src.get(i));
        }
        while (temp.size() > 0) {
            color = getNextBallType();

            ArrayList<Integer> localPositionsPool = new ArrayList<Integer>();

            for (int i = 0; i < posArray.size(); i++) {
                localPositionsPool.add(i, posArray.get(i));
            }
            if (pos == -1) {
                while (localPositionsPool.size() > 0) {
                    int rand = randomIndex(localPositionsPool);
                    int randomPosition = localPositionsPool.get(rand);

                    if (canPlaceBall(randomPosition, color)) {
                        return new Marble(this, randomPosition, color, points);
                    }
                    // Dropping the rejected cell makes the inner loop end after each candidate
                    // cell has been tried once for this type.
                    localPositionsPool.remove(rand);
                }
            }else{
                if (canPlaceBall(pos, color)){
                    return new Marble(this, pos, color, points);
                }
            }
            // The Integer cast removes by value, not by index; a repeat of a type already removed
            // leaves temp unchanged.
            temp.remove((Integer) color);
        }
        return null;
    }

    /**
     * True for cells 0 to side*side - 1; with side 5 that is 0 to 24, so -1 and 25 are rejected.
     */
    private boolean isInBoard(int position, int side) {
        return (position > -1 && position < side * side);
    }

    /**
     * A ball type may go into a cell only if no marble in the four orthogonal neighbours has that
     * colour and any marble already in the cell is a different colour. Types and colours both come
     * from allIndices, so comparing their values compares like with like.
     */
    private boolean canPlaceBall(int position, int color) {
        boolean result = false;

        // Refreshes freeMarbleCells, which the neighbour test reads.
        updateFreeCells();

        // A left or right neighbour across a row end is given as -1, which is off the board.
        int[] cellsAroundPositionArray =
                {position - cellsPerRow, position + cellsPerRow,
                        position % cellsPerRow == 0 ? -1 : position - 1,
                        position % cellsPerRow == cellsPerRow - 1 ? -1 : position + 1};       // in all these four directions.

        ArrayList<Integer> colorsOfMarblesAround = new ArrayList<Integer>();

        // Off-board neighbours are skipped by isInBoard; -1 is never in freeMarbleCells, so it
        // always reaches that check. Example with cellsPerRow 5 and position 10: up 5, down 15,
        // left -1 because 10 is in column 0, right 11.
        for (int cell : cellsAroundPositionArray) {
            if (!(freeMarbleCells.contains(cell))) {
                if ( isInBoard(cell, cellsPerRow)  ) {
                    colorsOfMarblesAround.add(getMarbleAt(cell).value);
                }
            }
        }
        if (!colorsOfMarblesAround.contains(color)) {
            // A cell holding a marble of the same colour is refused too, so a ball is never placed
            // onto a matching marble.
            if (!(getMarbleAt(position) != null && getMarbleAt(position).value == color)) {
                result = true;
            }
        }

        return result;
    }


    //Generation of the marble should depend on position (free cells on the board)
    //And on current color (previous MUST not be of the same color)
    private Slot generateMarble(ArrayList <Integer> marbleFutureColorsPool, ArrayList <Integer> posArray, int pos) {
        // Works like generateBall with marble colours: draws come from the shared colour cycle,
        // localColorsPool only records which colours have failed, and the loop ends when all have
        // or a Slot is returned.
        List <Integer> localColorsPool = new ArrayList<Integer>();
        int color;
        for (int i = 0; i < marbleFutureColorsPool.size() ; i++) {
            localColorsPool.add(i, marbleFutureColorsPool.get(i));      //copy incoming data into localColorsPool
        }

        while (localColorsPool.size() > 0) {
            color = getNextMarbleColor();

            Log.d("GameTwoTAG", "XX generateRandomMarble(). randomColor = " + color);

            ArrayList<Integer> localPositionsPool = new ArrayList<Integer>();
            for (int i = 0; i < posArray.size() ; i++) {
                localPositionsPool.add(i, posArray.get(i));
            }
            if (pos == -1) {
                while (localPositionsPool.size() > 0) {
                    int rand = randomIndex(localPositionsPool);
                    int randomPosition = localPositionsPool.get(rand);
                    if (isAvailableForMarble(randomPosition, color)) {
                        return new Slot(this, randomPosition, color);
                    }
                    localPositionsPool.remove(rand);
                }
            }else{
                Log.d("GameTwoTAG", "XX generateRandomMarble(). check if availableForMarble");
                if (isAvailableForMarble(pos, color)){
                    Log.d("GameTwoTAG", "XX generateRandomMarble(). IT IS availableForMarble");
                    return new Slot(this, pos, color);
                }else{
                    Log.d("GameTwoTAG", "XX generateRandomMarble(). not availableForMarble");
                }
            }
            // Removal by value; a colour drawn again after failing leaves the pool as it was.
            localColorsPool.remove((Integer) color);
        }
        return null;
    }



    /**
     * A marble colour fits a cell only when the cell has no marble, any ball there is a different
     * type, and none of the four orthogonal neighbours holds a ball of that value. Because of the
     * second rule, a ball added to balls before this check keeps the marble in its own cell from
     * matching it.
     */
    private boolean isAvailableForMarble(int position, int color) {
        boolean result = false;
        updateFreeCells();
        if (getMarbleAt(position) == null) {
            if (getBallAt(position) != null && getBallAt(position).value == color) {
                // Same-valued ball in the cell: result stays false.
                Log.d("GameTwoTAG", "XX availableForMarble. =======>>>>>> UPS ==== here must be false");

            }else{
                // there must be no marble in the checked cell, and no ball of this colour around it.
                int[] cellsAroundPositionArray = {position - cellsPerRow, position + cellsPerRow,
                        position % cellsPerRow == 0 ? -1 : position - 1,
                        position % cellsPerRow == cellsPerRow - 1 ? -1 : position + 1};
                // in all these four directions.
                Log.d("GameTwoTAG", "generateNewPair(), availableForMarble.  cellsAroundPositionArray = " + Arrays.toString(cellsAroundPositionArray));

                ArrayList<Integer> colorsOfBallsAround = new ArrayList<Integer>();
                for (int cell : cellsAroundPositionArray) {
                    Log.d("GameTwoTAG", "generateNewPair(), availableForMarble.   for (int cell : cellsAroundPositionArray)   cell = " + cell);
                    Log.d("GameTwoTAG", "generateNewPair(), availableForMarble. mCellsWithoutBalls.contains(cell) = " + freeBallCells.contains(cell));
                    Log.d("GameTwoTAG", "generateNewPair(), availableForMarble. cellPositionReal(cell, mFactor) = " + isInBoard(cell, cellsPerRow));

                    // Neighbours that hold a ball and lie on the board add their type; row-end
                    // neighbours were set to -1 and fail isInBoard.
                    if (!(freeBallCells.contains(cell)) ) {
                        if(  isInBoard(cell, cellsPerRow) ) {
                            Log.d("GameTwoTAG", "generateNewPair(), availableForMarble. (!mCellsWithoutBalls.contains(cell)  // cell is with Ball                    && cellPositionReal(cell, mFactor)   cell = " + cell);
                            Log.d("GameTwoTAG", "generateNewPair(), availableForMarble.  colorsOfBallsAround before adding color = " + colorsOfBallsAround);
                            Log.d("GameTwoTAG", "generateNewPair(), availableForMarble. The ball itself:  getBallByPosition(cell).position" + getBallAt(cell).position
                                    + "getBallByPosition(cell).color = " + getBallAt(cell).value);
                            colorsOfBallsAround.add(getBallAt(cell).value);
                            Log.d("GameTwoTAG", "generateNewPair(), availableForMarble.  colorsOfBallsAround AFTER adding color = " + colorsOfBallsAround);

                        }
                    }
                }
                if (!colorsOfBallsAround.contains(color)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Example with threeDigitNumbers false: 57 stays "57", 257 becomes "57" with the leading digit
     * dropped; with it true, 257 stays "257".
     */
    private String formatCellText(int value) {
        String result;
        if (!threeDigitNumbers) {
            if (value < 100) {
                result = String.valueOf(value);
            } else {
                String fullNumber = String.valueOf(value);
                result = fullNumber.substring(1, fullNumber.length());
            }
        } else {
            result = String.valueOf(value);
        }
        return result;
    }

    /**
     * Draws the ball's points centred on the cell canvas, then, in two-digit mode for values above
     * 99, adds lines that stand for the hundreds digit.
     */
    private void drawCellNumber(Canvas canvas, int value) {
        //Let's place the text in the middle:
        int x = canvas.getWidth() / 2;
        // Subtracting half of descent plus ascent moves the baseline so the glyphs sit vertically
        // centred; it is then pushed down by one line thickness.
        int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) +
                (int) getResources().getDimension(R.dimen.ball_text_line_thickness);
        String result = formatCellText(value);
        canvas.drawText(result,x,y,textPaint);

        if (!threeDigitNumbers) {
            if (value > 99) {
                // Measures the two digits shown so the lines match the text width and stay
                // centred.
                textPaint.getTextBounds(result, 0, result.length(), textBounds);
                float smallDigitFontSize = getResources().getDimension(R.dimen.ball_font_size_small);
                float textBoundsWidth = textBounds.width();
                float lineHeight = canvas.getHeight() / 2;
                float leftLineX = (canvas.getWidth() - textBoundsWidth) / 2;
                float twoDigitLinePad = getResources().getDimension(R.dimen.ball_text_line_margin);

                // x1 holds a vertical position. 100–199 get one line below the digits, 200–299 one
                // line above, 300–399 both; values of 400 and more get no line.
                if (value < 200) {
                    float x1 = lineHeight + smallDigitFontSize / 2 + twoDigitLinePad;
                    canvas.drawLine(leftLineX, x1, canvas.getWidth() - leftLineX, x1, linePaint);
                } else if (value >= 200 && value < 300) {
                    float x1 = lineHeight - smallDigitFontSize / 2 - twoDigitLinePad;
                    canvas.drawLine(leftLineX, x1, canvas.getWidth() - leftLineX, x1, linePaint);
                } else if (value >= 300 && value < 400) {
                    //lines over and under the big font size digits:
                    //     _________
                    //     ---------
                    //     _________
                    float overUpper2ndLine = lineHeight + smallDigitFontSize / 2 + twoDigitLinePad;
                    canvas.drawLine(leftLineX, overUpper2ndLine, canvas.getWidth() - leftLineX, overUpper2ndLine, linePaint);
                    float under1stLine = lineHeight - smallDigitFontSize / 2 - twoDigitLinePad;
                    canvas.drawLine(leftLineX, under1stLine, canvas.getWidth() - leftLineX, under1stLine, linePaint);
                }
            }
        }

    }

    /**
     * Text is centred on its x and uses the smaller size in three-digit mode; the line stroke uses
     * the same thickness that drawCellNumber adds to the text baseline.
     */
    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        if (threeDigitNumbers) {
            textPaint.setTextSize(getResources().getDimension(R.dimen.ball_font_size_small));
        } else {
            textPaint.setTextSize(getResources().getDimension(R.dimen.ball_font_size_large));
        }

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.ball_text_line_thickness));
    }

    /**
     * Indices 0 to ballDrawables.length - 1 in a new list each call, so initLevel must have run
     * first. Marble colours come from this range too, so each index must also be valid in
     * marbleDrawables.
     */
    private ArrayList<Integer> allIndices() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < ballDrawables.length; i++) {
            ids.add(i);
        }
        return ids;
    }

    /**
     * Hands out colours from the end of a shuffled list; with 5 colours a cycle returns list slots
     * 4, 3, 2, 1, 0 and then reshuffles, so each colour appears once per cycle.
     */
    private int getNextMarbleColor() {
        Log.d("GameTwoTAG", "getNextMarbleColor. mMarbleColorsAvailableCounter = " + marbleColorIndex);
        Log.d("GameTwoTAG", "mMarbleColors before shuffle = " + marbleColorIds.toString());
        if (marbleColorIndex < 0) {
            Collections.shuffle(marbleColorIds);
            Log.d("GameTwoTAG", "mBallColors after shuffle = " + marbleColorIds.toString());
            marbleColorIndex = marbleColorIds.size() - 1;
        }
        int returnColor = marbleColorIds.get(marbleColorIndex);

        marbleColorIndex--;
        Log.d("GameTwoTAG", "returnColor = " + returnColor);
        return returnColor;
    }

    /**
     * Like getNextMarbleColor, but each cycle holds every type once plus one extra copy of a
     * random type; with 5 types a cycle is 6 draws and one type comes up twice.
     */
    private int getNextBallType() {
        if (ballTypeIndex < 0) {
            shuffledBallTypeIds = allIndices();
            /** one extra instance of a randomly selected type   */
            for (int i = 0 ; i < 1; i++) {
                int rand = randomIndex(ballTypeIds);
                shuffledBallTypeIds.add((ballTypeIds.get(rand)));
            }

            Collections.shuffle(shuffledBallTypeIds);
            ballTypeIndex = shuffledBallTypeIds.size() - 1;
        }
        int returnColor = shuffledBallTypeIds.get(ballTypeIndex);
        ballTypeIndex--;
        return returnColor;
    }

    /**
     * Must run after setContentView and after prefs is set, since it reads views and the stored
     * record; later code using cellsPerRow, turnsPerPair or the drawables depends on it.
     */
    private void initLevel() {
        // Any layout other than gametwo is treated as the second level; only the first level loads
        // a banner ad.
        if (levelLayout == R.layout.gametwo) {
            if (!com.velreren.marbles2.util.PrefsUtils.isAdsDisabled(this)) {
                initBannerAd();
            }

            ballDrawables = BallAssets.smallBalls5;
            marbleDrawables = BallAssets.bigBalls5;
            tableResId = R.id.Table0;
            cellsPerRow = 5;
            turnsPerPair = 20;

            highScore= prefs.getInt("recordlevel1", 0);
        } else {

            ballDrawables = BallAssets.smallBalls7;
            marbleDrawables = BallAssets.bigBalls7;
            tableResId = R.id.L2Table0;
            cellsPerRow = 6;
            turnsPerPair = 5;

            highScore= prefs.getInt("recordlevel2", 0);
        }

        ((TextView) this.findViewById(R.id.Record)).setText(getString(R.string.record_format, highScore));
    }

    /**
     * Plays the second sound, packs the score and a new-record flag for the dialog, and saves the
     * record first when it is beaten. The dialog is not cancelable, so back does not dismiss it.
     */
    private void showGameOver() {
        playSound(2);

        Bundle b = new Bundle();
        b.putInt("key_score", score);

        Log.d("SCORE", " in gameOver() mScore = " + score + " mHighScore = " + highScore);
        if (score > highScore)  {
            saveHighScore();
            b.putBoolean("new_high_score", true);
            Log.d("SCORE", " in gameOver() args.putBoolean(KEY_NEW_HIGH_SCORE, true)" );
        }else{
            b.putBoolean("new_high_score", false);
            Log.d("SCORE", " in gameOver() args.putBoolean(KEY_NEW_HIGH_SCORE, false)" );
        }

        GameOverDialog gameOverDialog = new GameOverDialog();
        //Now let's add it as an argument of fragment
        gameOverDialog.setArguments(b);

        gameOverDialog.setCancelable(false);
        //show() method requires a fragment manager and an identifying String tag.
        gameOverDialog.show(getSupportFragmentManager(), "game_over");    }

    /**
     * Updates the cached record as well, so a later game over in the same activity compares
     * against the new value; apply writes asynchronously.
     */
    private void saveHighScore() {
        highScore = score;
        SharedPreferences.Editor editor = prefs.edit();
        if (levelLayout == R.layout.gametwo) {
            editor.putInt("recordlevel1", score);
        } else {
            editor.putInt("recordlevel2", score);
        }

        editor.apply();
    }

    /**
     * Emulators receive test ads.
     */
    private void initBannerAd() {
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Created only when ads are enabled, and showInterstitialAd is only reached under that same
     * condition.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_screen_ad_unit_id));
        interstitialAd.setAdListener(new GameTwoAdListener(this));
    }

    /**
     * Shows nothing if the ad has not finished loading; the back press then just finishes.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Only runs when the game-two music preference is on. Index 1 picks the first sound, any other
     * index the second. No start call is made here; the player is handed to the prepared and
     * completion listeners.
     */
    public void playSound(int index){
        Log.d("Options", "GameTWO playSound PrefsUtils.isMusicOn =" + com.velreren.marbles2.util.PrefsUtils.isMusicOn(this));
        if( com.velreren.marbles2.util.PrefsUtils.isMusicOnGame2(this) ){
            Log.d("Options", " OK^ musich should be now");
            MediaPlayer mediaPlayer;
            if (index==1){
                mediaPlayer= MediaPlayer.create(this, R.raw.sound_one);
            }else{
                mediaPlayer= MediaPlayer.create(this, R.raw.sound_second);
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(new GameTwoPreparedListener(this));
            mediaPlayer.setOnCompletionListener(new GameTwoCompletionListener(this));
        }
    }

    /**
     * Linear scan; returns the last Slot at that cell, or null if none.
     */
    public Slot getMarbleAt(int startCell) {
        Slot neededMarble = null;
        for (Slot marb : marbles) {
            if (marb.position == startCell) {
                neededMarble = marb;
            }
        }
        return neededMarble;
    }

    /**
     * Linear scan; returns the last ball at that cell, or null if none.
     */
    public Marble getBallAt(int startCell) {
        Marble presentBall = null;
        for (Marble ball : balls) {
            if (ball.position == startCell) {
                presentBall = ball;
            }
        }
        return presentBall;
    }



    /**
     * With inTheSameCell false, this is a normal turn: it advances the pair timer, may end the
     * game, and places a ball and a marble in independent random cells. With true, both go into
     * one random free ball cell. The ball and marble are placed together or not at all.
     */
    public void generateNewPair (boolean inTheSameCell) {
        // Refreshed so both paths pick from the current free cells.
        updateFreeCells();
        Slot randomMarble;
        Marble randomBall;
        if (!inTheSameCell) {
            turnCounter++;              // used for elaboration of time between the fact  that player made a move and NEW TURN
            // Example with turnsPerPair 5: the counter runs -1, 0 … 5 and resets on the turn it
            // would reach 6, so the new pairTurn in 0–4 is hit once every 7 turns; -1 never equals
            // pairTurn.
            if (turnCounter > turnsPerPair) {
                turnCounter = -1;
                pairTurn = random.nextInt(turnsPerPair);
            }

            // nextBallPoints rises only after a match, which matchMade signals. It is also the points
            // value given to new balls. Once it passes 399, the game ends before anything new is
            // generated.
            if (matchMade) {
                nextBallPoints++;
                if (nextBallPoints > 399) {
                    showGameOver();
                    return;
                }
            }
            // Cleared on every normal turn, so a turn with no match in between does not advance
            // nextBallPoints.
            matchMade = false;

            // On the chosen turn a shared-cell pair is tried first; if it succeeds, no separate
            // pair is added this turn.
            if (pairTurn == turnCounter) {
                if (generatePairInCommonCell()) {
                    Log.d("GameTwoTAG", "XX PAIR GENERATED in one cell RETURNING FROM generateNewPair");
                    return;
                } else {
                    Log.d("GameTwoTAG", "XX PAIR NOT GENERATED. Continue generateNewPair");
                }
            }


            // The ball is added before the marble is generated, so the marble checks already see
            // it.
            randomBall = generateBall(nextBallPoints, allIndices(), freeBallCells, -1);       // last indicates rand position
            if (randomBall != null) {
                balls.add(randomBall);
            } else {
                Log.d("GameTwoTAG", "generateNewPair RANDOM BALL = null, it has not benn generated");
            }
            randomMarble = generateMarble(allIndices(), freeMarbleCells, -1);       // last indicates rand position
        } else   {
            // Free cells update not necessary, because it was already updated at the start of the method

            Log.d("GameTwoTAG", "XX generateNewPair() ,inTheSameCell = true");
            // Throws if no cell is free of balls; onCreate uses this path only while it is seeding
            // the board.
            int random = randomIndex(freeBallCells);
            int pos = freeBallCells.get(random);

            randomBall = generateBall(nextBallPoints, allIndices(), freeBallCells, pos);       // last indicates  position
            if (randomBall != null) {
                balls.add(randomBall);
            } else {
                Log.e("GameTwoTAG", "XX RANDOM BALL = null, it has not been generated");
            }

            Log.d("GameTwoTAG", "XX generateNewPair() GENERATING RANDOM MARBLE");
            randomMarble = generateMarble(allIndices(), freeMarbleCells, pos);       // last indicates  position
        }
        // Keeps the two lists the same length: if either piece failed, the ball is taken back out,
        // and removing null changes nothing.
        if (randomMarble != null && randomBall != null) {
            Log.d("GameTwoTAG", "XX generateNewPair() Marble generated: Color = " + randomMarble.value
                    + " position = " + randomMarble.position);
            marbles.add(randomMarble);
        } else {
            balls.remove(randomBall);
            Log.d("GameTwoTAG", "XX RANDOM MARBLE = null, it has not benn generated");
        }
    }

    /**
     * Redraws every cell from balls and marbles. The swap pass moves the marble sharing ball i's
     * cell to index i so the draw loop can pair them by index; that loop reads marbles.get(i) for
     * every ball, so the lists must be the same length, as generateNewPair and
     * generatePairInCommonCell keep them.
     */
    public void refreshBoard() {
        for (int i = 0; i < cellViews.size(); i++) {
            cellViews.get(i).setImageResource(R.drawable.fon_item);
        }

        // balls.get(j) uses an index bounded by marbles.size(); an out-of-range index ends the
        // pass through the catch, which only logs, and drawing continues with the order reached so
        // far.
        try {
            for (int i = 0; i < balls.size(); i++) {
                for (int j = 0; j < marbles.size(); j++) {
                    if (balls.get(i).position == marbles.get(j).position) {
                        Collections.swap(marbles, i, j);
                    }
                    if (balls.get(i).position == balls.get(j).position) {
                        Collections.swap(balls, i, j);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < balls.size(); i++) {
            if (balls.get(i).position == marbles.get(i).position) {
                // Unless a caller set skipColorCheck for this redraw, a marble matching its ball's
                // type is recoloured at random until the two differ.
                if (!this.skipColorCheck) {
                    while (balls.get(i).value == marbles.get(i).value) {
                        marbles.get(i).value = random.nextInt(marbleDrawables.length);
                    }
                }
                ImageView currentImgView = this.cellViews.get(balls.get(i).position);

                Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), ballDrawables[balls.get(i).value]);
                marbleBitmap = BitmapFactory.decodeResource(getResources(), marbleDrawables[marbles.get(i).value]);

                // Cell image: marble at full size, ball offset by a quarter cell, then the points
                // on top.
                Bitmap image = Bitmap.createBitmap(cellWidth, cellHeight, bitmapConfig);

                Canvas leCanvas = new Canvas(image);

                leCanvas.drawBitmap(marbleBitmap, 0, 0, null);

                leCanvas.drawBitmap(myBitmap, halfCellWidth/2 , halfCellHeight /2, null);

                drawCellNumber(leCanvas, balls.get(i).points);

                currentImgView.setImageBitmap(image);
            } else {
                ImageView currentImgView = this.cellViews.get(balls.get(i).position);
                Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), ballDrawables[balls.get(i).value]);
                Bitmap image = Bitmap.createBitmap(cellWidth, cellHeight, bitmapConfig);
                Canvas tempCanvas = new Canvas(image);
                tempCanvas.drawBitmap(myBitmap, halfCellWidth/2 , halfCellHeight /2, null);

                drawCellNumber(tempCanvas, balls.get(i).points);

                currentImgView.setImageBitmap(image);

                // Ball and marble in different cells: each gets its own cell image, the marble
                // without a number.
                ImageView currentImgView2 = this.cellViews.get(marbles.get(i).position);

                marbleBitmap = BitmapFactory.decodeResource(getResources(), marbleDrawables[marbles.get(i).value]);
                Bitmap image2 = Bitmap.createBitmap(cellWidth, cellHeight, bitmapConfig);
                Canvas tempCanvas2 = new Canvas(image2);
                tempCanvas2.drawBitmap(marbleBitmap, 0, 0, null);

                currentImgView2.setImageBitmap(image2);
            }
        }
        // skipColorCheck lasts for a single redraw.
        this.skipColorCheck = false;

        updateFreeCells();

        // The board counts as full only when every cell holds both a ball and a marble.
        if (freeBallCells.size() == 0 && freeMarbleCells.size() == 0) {
            showGameOver();
        }

    }

    /**
     * Tries cells free of both kinds in random order and adds the first ball and marble that fit
     * there together. The ball is not added before the marble is generated, so
     * isAvailableForMarble cannot see it, and the value check below is what keeps the two apart.
     * Each failed cell still uses draws from both cycles.
     */
    public boolean generatePairInCommonCell(){

        updateFreeCells();                              //to be sure that the list of free cells is relevant.
        ArrayList<Integer> commonFreeCells = new ArrayList<Integer>();

        for (Integer cell: freeBallCells) {
            if(freeMarbleCells.contains(cell)){
                commonFreeCells.add(cell);
            }
        }

        if (commonFreeCells.size() != 0) {
            Collections.shuffle (commonFreeCells);
            for (int position : commonFreeCells) {
                // It it makes sense for us only if new Ball and Marble can be generated in the same cell.
                Marble newBall  = (generateBall (nextBallPoints, allIndices(), freeBallCells, position));
                Slot newMarble = (generateMarble (allIndices(), freeMarbleCells, position));
                //Of course, generated ball and marble must not be of the same color.
                if (newBall != null && newMarble != null && newBall.value != newMarble.value) {
                    balls.add(newBall);
                    marbles.add(newMarble);
                    return true;
                }
            }
        }
        return false;
    }

        /**
         * The free lists are rebuilt from scratch, so callers can call this before every query.
         */
        public void updateFreeCells() {
        // The cell count comes from cellViews, so both lists stay empty before onCreate collects
        // the views. The contains checks skip a position already removed, so two pieces in one
        // cell never reach remove(-1).
        freeBallCells.clear();
        freeMarbleCells.clear();

        for (int i = 0; i < cellViews.size(); i++) {
            freeBallCells.add(i);               // adding this number to the free cells list
            freeMarbleCells.add(i);
        }
        for (Marble ball: balls) {
            if (freeBallCells.contains(ball.position))
                freeBallCells.remove(freeBallCells.indexOf(ball.position));
            //if the free cells list has this position number, let's remove this number from this list
        }
        for (Slot marble: marbles) {
            if (freeMarbleCells.contains(marble.position))
                freeMarbleCells.remove(freeMarbleCells.indexOf(marble.position));
            //if the free cells list has this position number, let's remove this number from this list
        }
    }

    /**
     * Shows the interstitial when ads are on and it has loaded, then finishes the activity.
     */
    @Override
    public void onBackPressed()    {
        if (! com.velreren.marbles2.util.PrefsUtils.isAdsDisabled(this)) {
        Log.d("GameTwoTAG", "onBackPressed PrefsUtils.isAdsDisabled(this) " + com.velreren.marbles2.util.PrefsUtils.isAdsDisabled(this) );
            showInterstitialAd();
        }
        finish();
    }

    /**
     * Tapping a ball selects it. Tapping a cell without a ball acts on the previous selection:
     * from a cell with ball and marble, the ball's tryMove is called if the target has a marble,
     * otherwise the marble is assigned to the empty cell; from a cell with only a ball, tryMove is
     * called. After an action the selection follows the tapped cell, and the board is always
     * redrawn.
     */
    public void onClick_image(View view){

        // Clearing every tint first leaves at most the new selection highlighted.
        for (int i = 0 ; i < cellViews.size() ; i++) {
            cellViews.get(i).clearColorFilter();
        }

        updateFreeCells();

        int checkIndexFree = view.getId() - tableResId;

        if (!freeBallCells.contains(checkIndexFree)) {             // if a selected cell DOES contain a BALL , then let's
            selectedCell = checkIndexFree;                                         // make selectedCell start pointing to this cell.
            tappedCell = selectedCell;
            tintTheImageView(findViewById(tappedCell + tableResId));
        } else { // If the clicked cell has no ball, then...
            tappedCell = checkIndexFree;
            // -1 means nothing selected; the other two tests require both a ball and a marble at
            // the selection.
            if (selectedCell != -1
                    && !freeMarbleCells.contains(selectedCell) && !freeBallCells.contains(selectedCell)) {
                if (!freeMarbleCells.contains(checkIndexFree)) {
                    getBallAt(selectedCell).tryMove(cellsPerRow, selectedCell, checkIndexFree);
                    selectedCell = view.getId() - tableResId;
                } else {
                    //If we have a ball and a marble, and then an empty cell as the next one, it works as "ASSIGN MARBLE"
                    try{
                        getMarbleAt(selectedCell).assign(0, selectedCell, checkIndexFree);
                        tintTheImageView(findViewById(tappedCell + tableResId));
                        selectedCell = view.getId() - tableResId;
                    }catch(Exception e){e.printStackTrace();}
                }
            } else if (freeMarbleCells.contains(selectedCell) && !freeBallCells.contains(selectedCell)) { //then we have a ball without a marble on selected cell
                getBallAt(selectedCell).tryMove(cellsPerRow, selectedCell, checkIndexFree);
                selectedCell = view.getId() - tableResId;
            }
        }
        refreshBoard();

    }
    /**
     * The menu button behaves like back.
     */
    public void onClick_menu(View view)    {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        levelLayout = getIntent().getIntExtra("level_layout", 0);
        setContentView(levelLayout);
        Log.d("GameTwoTAG", "onBackPressed PrefsUtils.isAdsDisabled(this) " + com.velreren.marbles2.util.PrefsUtils.isAdsDisabled(this) );

        LinearLayout table =  ((LinearLayout)findViewById(R.id.game_table));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        threeDigitNumbers = prefs.getBoolean("three_digit_numbers", true);

        scoreView = (TextView) findViewById(R.id.Score);
        initLevel();

        tracker = ((BallsApp) getApplication()).getTracker();
        tracker.setScreenName("GAME 2");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // The type and colour pools need ballDrawables, so they follow initLevel; the -1 counters
        // force a shuffle on the first draw.
        ballTypeIds = allIndices();
        marbleColorIds = allIndices();

        ballTypeIndex = -1;
        marbleColorIndex=-1;

        Display display = getWindowManager().getDefaultDisplay();

        display.getSize(screenSize);


        // The board is made square, sized from the screen width minus 40 pixels.
        table.getLayoutParams().width =  screenSize.x - 40;
        table.getLayoutParams().height = screenSize.x - 40;
        table.requestLayout();



        initPaints();

        // Rows are read top to bottom and cells left to right, which fixes the cell numbering used
        // everywhere else.
        for (int i = 0 ; i < table.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) table.getChildAt(i);

            for (int j = 0 ; j < row.getChildCount() ; j++) {
                if (row.getChildAt(j) instanceof  ImageView)
                    cellViews.add((ImageView) row.getChildAt(j));
            }
        }
        for (int i = 0 ; i < cellViews.size() ; i++) {
            freeBallCells.add(i);               // adding this number to the free cells list
            freeMarbleCells.add(i);
        }

        // Cell dimensions and bitmap config come from the first marble image.
        marbleBitmap = BitmapFactory.decodeResource(getResources(), marbleDrawables[0]);        //decoding resource and accaessing its variables
        bitmapConfig = marbleBitmap.getConfig();
        cellWidth = marbleBitmap.getWidth();
        cellHeight = marbleBitmap.getHeight();
        halfCellWidth = cellWidth / 2;
        halfCellHeight = cellHeight / 2;
        // Needs turnsPerPair, so it follows initLevel.
        pairTurn = random.nextInt(turnsPerPair);

        // Each call adds one ball or none, so this seeds exactly three pairs.
        while (balls.size() <3) {
            generateNewPair(true);
        }

        refreshBoard();

        // The interstitial is prepared only when ads are enabled, matching the check in
        // onBackPressed.
        if (! com.velreren.marbles2.util.PrefsUtils.isAdsDisabled(this)) {
            initInterstitialAd();
            loadInterstitialAd();
        }

    }

    @Override
    public void onDestroy()    {
        // adView is null unless the banner was set up, which happens only on the first level with
        // ads enabled.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()    {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()    {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Multiplying by light grey darkens the cell image to mark it as tapped.
     */
    public void tintTheImageView(View view) {
        ((ImageView) view).setColorFilter(Color.rgb(200, 200, 200), PorterDuff.Mode.MULTIPLY);
    }

    TextView scoreView;



    }
