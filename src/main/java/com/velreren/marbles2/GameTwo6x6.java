/*
 * Runs one round of a board game on a square grid of ImageView cells, where each cell can hold a
 * numbered ball (Marble6x6), a marble (Slot6x6), or both. onCreate reads the board layout from the
 * intent, sizes the board, collects the cells in layout order and places three shared-cell pairs.
 * Each later pair comes from generateNewPair. Taps go to onClick_image, which selects a ball or
 * hands a move to a ball or marble, and then refreshBoard redraws every cell and ends the game
 * once no cell is free. The free-cell lists are rebuilt from numberBalls and marbles by
 * updateFreeCells at the start of most checks, so those two lists hold the lasting board state.
 */
package com.velreren.marbles2;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.velreren.marbles2.dialogs.GameOverDialog;
import com.velreren.marbles2.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GameTwo6x6 extends android.support.v7.app.AppCompatActivity {

    private static final String GAME_TAG = "GameTwoTAG";

    /**
     * Resource id of the first cell view. A tapped view's id minus this value gives its cell
     * index, so the code relies on the cell ids running consecutively in board order.
     */
    int tableBaseId;

    private int layoutId; //the id of the layout file, i.e. which board size to use for current game
    private int gridSize; //the width [matrix 5x5, 6x6} of the "board"/游戏场的宽度
    int score; // current score/当前分数
    private int highScore; //high score for the size of the board denoted by "layoutId"/制定上述宽度棋盘游戏的最高分

    private AdView adView;
    private InterstitialAd fullScreenAd;

    TextView scoreView;
    /**
     * When false, refreshBoard re-rolls a shared-cell marble's colour until it differs from its
     * ball. refreshBoard sets it back to false after every redraw, so a true value protects the
     * colours for one redraw only.
     */
    boolean keepColors;
    private Paint textPaint;
    private Paint linePaint;
    private int previousSelection;
    private int previousTarget;
    private ArrayList<Integer> allPositionsA;
    private ArrayList<Integer> allPositionsB;
    /**
     * Read and cleared by the next non-setup generateNewPair call; when it is true there,
     * nextBallPoints goes up by one before the new ball is made.
     */
    boolean matchMade;
    private int turnCounter; // incremented every turn in "generateNewPair", checked against "random turn index"
    private int randomTurnIndex; // integer on the interval [0, turnInterval); at this turn a ball and a marble
    // are generated together in one shared free cell
    private boolean threeDigitNumbers;
    private Tracker analyticsTracker; //Google analytics tracker
    private int turnInterval; //the number of turns after which a new random turn index is chosen
    private SharedPreferences prefs;
    private Integer[] ballImageIds;
    private Integer[] marbleImageIds;
    private Bitmap marbleBitmap;
    /**
     * Width and height come from the first marble image in onCreate; every cell bitmap is created
     * at this size, and the offsets below are half of it.
     */
    private int ballWidth;
    private float ballOffsetX;
    private float ballOffsetY;
    private int ballHeight;
    private Bitmap.Config bitmapConfig;
    private Random random = new Random();
    private Point displaySize = new Point();
    /**
     * Filled in onCreate in the order the rows and their ImageView children appear in the layout,
     * so a list index is the cell's board index.
     */
    public ArrayList<ImageView> cellViews = new ArrayList<ImageView>();
    /**
     * refreshBoard pairs numberBalls.get(i) with marbles.get(i), so generateNewPair adds or
     * removes a ball and a marble together to keep both lists the same length.
     */
    ArrayList<Marble6x6> numberBalls = new ArrayList<Marble6x6>();
    ArrayList<Slot6x6> marbles = new ArrayList<Slot6x6>();
    /**
     * Indices of cells with no ball and cells with no marble; updateFreeCells rebuilds both lists
     * from scratch.
     */
    ArrayList<Integer> freeCellsForBalls = new ArrayList<Integer>();
    ArrayList<Integer> freeCellsForMarbles = new ArrayList<Integer>();
    ArrayList<Integer> pairedCells = new ArrayList<Integer>();
    /**
     * -1 until a ball cell is tapped; afterwards it holds the cell index that the next tap moves
     * from.
     */
    private int selectedCell = -1;
    /**
     * Starts at 1 and rises by one on each turn that follows a match; once it would pass 399,
     * generateNewPair ends the game instead.
     */
    private int nextBallPoints = 1; // what points the new ball will be assigned.
    int tappedCell = -1;
    Rect textBounds = new Rect();

    /**
     * An empty list makes Random.nextInt throw IllegalArgumentException, so callers must pass at
     * least one entry.
     */
    private int randomIndex(List<Integer> list) {
        // generates a random integer number in the range [0,..., list.size() -1],
        // to be used as index in list
        return random.nextInt(list.size());
    }

    /**
     * Tries to place a ball with value ballValue. allPositions is shuffled in place, so each
     * candidate marble value is tried in random order. A pickedPosition of -1 means any allowed
     * cell may be used. Otherwise only that one cell is tested. Returns null when no combination
     * passes isBallSpotOk.
     */
    private Marble6x6 pickNumberBall(int ballValue, ArrayList<Integer> allPositions,
            ArrayList<Integer> allowedPositions, int pickedPosition) {

        // Shuffling is what randomises the order of candidate values; every call site passes a new
        // list from allCellIndices, so no caller's list is reordered.
        Collections.shuffle(allPositions);
        // Each entry is a candidate colour index, from 0 to ballImageIds.length - 1, as built by
        // allCellIndices.
        for (Integer position : allPositions) {
            // The allowed cells are copied again for each value, so cells removed while testing
            // one value are still tried for the next value.
            ArrayList<Integer> currentAllowedPositions = new ArrayList<Integer>();
            for (int i = 0; i < allowedPositions.size(); i++) {
                currentAllowedPositions.add(i, allowedPositions.get(i));
            }
            if (pickedPosition == -1) {
                // Drawing a random cell and removing it when it fails tests each allowed cell at
                // most once per value, in random order. An empty allowed list moves straight to
                // the next value.
                while (currentAllowedPositions.size() > 0) {
                    int randomAllowedPositionIndex = randomIndex(currentAllowedPositions);
                    int randomAllowedPosition = currentAllowedPositions.get(randomAllowedPositionIndex);
                    if (isBallSpotOk(randomAllowedPosition, position)) {
                        return new Marble6x6(this, randomAllowedPosition, position, ballValue);
                    } else {
                        currentAllowedPositions.remove(randomAllowedPositionIndex);
                    }
                }
            } else {
                if (isBallSpotOk(pickedPosition, position)) {
                    return new Marble6x6(this, pickedPosition, position, ballValue);
                }
            }
        }
        return null;
    }

    /**
     * Works like pickNumberBall, but for a Slot6x6 marble, checked with isMarbleSpotAvailable. Here
     * the shuffled value is passed on as the marble's value and no ball value is given.
     */
    private Slot6x6 pickMarble(ArrayList<Integer> allPositions, ArrayList<Integer> allowedPositions,
            int pickedPosition) {

        // Same search as pickNumberBall; here the loop value becomes the marble's colour and is
        // checked against nearby balls.
        Collections.shuffle(allPositions);
        for (Integer position : allPositions) {
            ArrayList<Integer> currentAllowedPositions = new ArrayList<Integer>();
            for (int i = 0; i < allowedPositions.size(); i++) {
                currentAllowedPositions.add(i, allowedPositions.get(i));
            }
            if (pickedPosition == -1) {
                while (currentAllowedPositions.size() > 0) {
                    int randomAllowedPositionIndex = randomIndex(currentAllowedPositions);
                    int randomAllowedPosition = currentAllowedPositions.get(randomAllowedPositionIndex);
                    if (isMarbleSpotAvailable(randomAllowedPosition, position)) {
                        return new Slot6x6(this, randomAllowedPosition, position);
                    } else {
                        currentAllowedPositions.remove(randomAllowedPositionIndex);
                    }
                }
            } else {
                Log.d(GAME_TAG, "XX generateRandomMarble(). check if availableForMarble");
                if (isMarbleSpotAvailable(pickedPosition, position)) {
                    Log.d(GAME_TAG, "XX generateRandomMarble(). IT IS availableForMarble");
                    return new Slot6x6(this, pickedPosition, position);
                } else {
                    Log.d(GAME_TAG, "XX generateRandomMarble(). not availableForMarble");
                }
            }
        }
        return null;
    }

    /**
     * Centres formatNumber's text on the canvas. When threeDigitNumbers is off, formatNumber has
     * dropped the hundreds digit, so lines stand for it: 100 to 199 gets a line below, 200 to 299
     * a line above, 300 to 399 both. For example, 245 is drawn as "45" with one line above.
     */
    private void drawNumber(Canvas theCanvas, int theNumber) {
        int x = theCanvas.getWidth() / 2;
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are centred on the middle of the canvas.
        int y = (int) (theCanvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2);
        y = y + (int) getResources().getDimension(R.dimen.ball_text_line_thickness);

        String numberText = formatNumber(theNumber);

        theCanvas.drawText(numberText, x, y, textPaint);

        if (!threeDigitNumbers) {
            // draw horizontal lines

            if (theNumber > 99) {
                textPaint.getTextBounds(numberText, 0, numberText.length(), textBounds);
                float fontSize = getResources().getDimension(R.dimen.ball_font_size_small);
                // Space left on each side of the measured text; both ends of each line are inset
                // by it, so each line is as wide as the text.
                float space = (theCanvas.getWidth() - textBounds.width()) / 2.0F;
                float offsetFromText = 0;

                if (theNumber < 200) {
                    // draw line(s) under text
                    offsetFromText = theCanvas.getHeight() / 2 + fontSize / 2;
                    offsetFromText = offsetFromText + getResources().
                            getDimension(R.dimen.ball_text_line_margin);
                    theCanvas.drawLine(space, offsetFromText, theCanvas.getWidth() - space, offsetFromText,
                            linePaint);
                } else if (theNumber >= 200 && theNumber < 300) {
                    // draw line(s) above text
                    offsetFromText = theCanvas.getHeight() / 2 - fontSize / 2;
                    offsetFromText = offsetFromText - getResources().
                            getDimension(R.dimen.ball_text_line_margin);
                    theCanvas.drawLine(space, offsetFromText, theCanvas.getWidth() - space, offsetFromText,
                            linePaint);
                } else if (theNumber >=300 && theNumber < 400) {
                    //draw line(s)_ above, _line(s) under the text
                    offsetFromText = theCanvas.getHeight() / 2 + fontSize / 2;
                    offsetFromText = offsetFromText + getResources().
                            getDimension(R.dimen.ball_text_line_margin);
                    theCanvas.drawLine(space, offsetFromText, theCanvas.getWidth() - space, offsetFromText,
                            linePaint);
                    offsetFromText = theCanvas.getHeight() / 2 - fontSize / 2;
                    offsetFromText = offsetFromText - getResources().
                            getDimension(R.dimen.ball_text_line_margin);
                    theCanvas.drawLine(space, offsetFromText, theCanvas.getWidth() - space, offsetFromText,
                            linePaint);
                }
            }
        }


    }

    /**
     * True when none of the four neighbours above, below, left and right that hold a marble has
     * the value marbleValue, and the marble at ballPosition, if any, also differs. Neighbours are
     * computed by index arithmetic, and a left or right neighbour across a row end is given as -1,
     * which is off the board.
     */
    private boolean isBallSpotOk(int ballPosition, int marbleValue) {
        // Rebuilt first, so a neighbour that is not in freeCellsForMarbles surely has a marble and
        // marbleAt returns non-null for it.
        updateFreeCells();
        // With gridSize 6, cell 12 gets up 6, down 18, left -1 because it starts a row, and right
        // 13. Cell 3 gets up -3, which isInBounds rejects.
        int ballUp = ballPosition - gridSize;
        int ballDown = ballPosition + gridSize;
        int ballLeft = ballPosition % gridSize == 0 ? -1 : ballPosition - 1;
        int ballRight = ballPosition % gridSize == gridSize - 1 ? -1 : ballPosition + 1;
        int[] cellsAroundPositionArray = new int[] {ballUp, ballDown, ballLeft, ballRight};
        ArrayList<Integer> marbleValuesAroundPosition = new ArrayList<Integer>();
        for (int n : cellsAroundPositionArray) {
            // Only occupied, on-board neighbours add a value. The -1 row-end markers and indices
            // past the last cell fail isInBounds.
            if (!freeCellsForMarbles.contains(n) && isInBounds(n, gridSize)) {
                marbleValuesAroundPosition.add(marbleAt(n).value);
            }
        } if (!marbleValuesAroundPosition.contains(marbleValue)) {
            if (marbleAt(ballPosition) == null || marbleAt(ballPosition).value != marbleValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when marblePosition has no marble, the ball there (if any) differs from ballValue,
     * and no ball in the four neighbouring cells has ballValue. Neighbours are found as in
     * isBallSpotOk. pickMarble passes the candidate marble colour as ballValue.
     */
    private boolean isMarbleSpotAvailable(int marblePosition, int ballValue) {

        updateFreeCells();
        if (marbleAt(marblePosition) == null) {
            // A ball of the same value in this cell only logs, and the method then returns false.
            if (ballAt(marblePosition) != null && ballAt(marblePosition).value == ballValue) {
                Log.d(GAME_TAG, "XX availableForMarble. =======>>>>>> UPS ==== here must be false");
            } else {
                int marbleUp = marblePosition - gridSize;
                int marbleDown = marblePosition + gridSize;
                int marbleLeft = marblePosition % gridSize == 0 ? -1 : marblePosition - 1;
                int marbleRight = marblePosition % gridSize == gridSize - 1 ? -1 : marblePosition + 1;
                int[] cellsAroundPositionArray = new int[] {marbleUp, marbleDown, marbleLeft, marbleRight};
                Log.d(GAME_TAG, "generateNewPair(), availableForMarble.  cellsAroundPositionArray = " + Arrays.toString(cellsAroundPositionArray));
                ArrayList<Integer> ballValuesAroundPosition = new ArrayList<Integer>();
                for (int n : cellsAroundPositionArray) {
                    // The list was rebuilt at the top, so a neighbour outside freeCellsForBalls
                    // has a ball and ballAt returns non-null.
                    if (!freeCellsForBalls.contains(n) && isInBounds(n, gridSize)) {
                        ballValuesAroundPosition.add(ballAt(n).value);
                    }
                }
                if (!ballValuesAroundPosition.contains(ballValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Valid indices run from 0 to gridSize * gridSize - 1, for example 0 to 35 on a 6x6 board. The
     * parameter shadows the field of the same name.
     */
    private boolean isInBounds(int index, int gridSize) {
        if (index > -1 && index < gridSize * gridSize ) {
            return true;
        }
        return false;
    }

    /**
     * With threeDigitNumbers off, numbers of 100 or more lose their first digit, so 312 becomes
     * "12"; drawNumber adds lines for the missing hundreds.
     */
    private String formatNumber(int number) {
        if (!threeDigitNumbers) {
            if(number < 100) {
                return String.valueOf(number);
            } else {
                String numberAsText = String.valueOf(number);
                return numberAsText.substring(1, numberAsText.length());
            }
        } else {
            return String.valueOf(number);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // level_layout picks the board. setupLevel compares it with R.layout.gametwo for the 5x5
        // setup and treats any other id, including the default 0, as 6x6.
        layoutId = getIntent().getIntExtra("level_layout", 0);
        setContentView(layoutId);
        analyticsTracker = ((BallsApp) getApplication()).getTracker();
        analyticsTracker.setScreenName("GAME 2");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        LinearLayout table = (LinearLayout) findViewById(R.id.game_table);
        // prefs must be set before setupLevel, which reads the stored record from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        threeDigitNumbers = prefs.getBoolean("three_digit_numbers", true);
        scoreView = (TextView) findViewById(R.id.Score);

        // setupLevel sets ballImageIds, marbleImageIds, gridSize and turnInterval. allCellIndices,
        // the bitmap sizing and random.nextInt(turnInterval) below depend on them, so it must run
        // first.
        setupLevel();

        allPositionsA = allCellIndices();
        allPositionsB = allCellIndices();
        previousSelection = -1;
        previousTarget = -1;

        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);

        // Both sides use the screen width minus 40 pixels, which keeps the board square.
        table.getLayoutParams().width = displaySize.x - 40;
        table.getLayoutParams().height = displaySize.x - 40;

        table.requestLayout();
        initPaints();

        // Each child of the table is a row LinearLayout; only its ImageView children become cells.
        for (int i = 0; i < table.getChildCount(); i++) {
            LinearLayout linearLayoutInTable = (LinearLayout) table.getChildAt(i);
            for (int j =0; j < linearLayoutInTable.getChildCount(); j++) {
                if (linearLayoutInTable.getChildAt(j) instanceof ImageView) {
                    cellViews.add((ImageView) linearLayoutInTable.getChildAt(j));
                }
            }
        }

        for (int i = 0; i < cellViews.size(); i++) {
            freeCellsForBalls.add(i);
            freeCellsForMarbles.add(i);
        }

        // The first marble image sets the size and bitmap config of every bitmap that refreshBoard
        // composes.
        marbleBitmap = BitmapFactory.decodeResource(getResources(), marbleImageIds[0]);
        bitmapConfig = marbleBitmap.getConfig();
        ballWidth = marbleBitmap.getWidth();
        ballHeight = marbleBitmap.getHeight();
        ballOffsetX = ballWidth / 2;
        ballOffsetY = ballHeight / 2;

        // Target turn, from 0 to turnInterval - 1, on which generateNewPair first tries a
        // shared-cell pair.
        randomTurnIndex = random.nextInt(turnInterval);
        // The first three pairs are placed ball-and-marble in the same cell. Because turnCounter
        // is not advanced, nextBallPoints stays at its starting value.
        while(numberBalls.size() < 3) {
            // A setup pair loses both pieces if either one fails, so the loop keeps retrying until
            // three balls are on the board.
            generateNewPair(true);
        }
        refreshBoard();
        // The interstitial is created and loaded only when ads are enabled; onBackPressed checks
        // the same setting before using it.
        if (! PrefsUtils.isAdsDisabled(this)) {
            setupFullScreenAd();
            loadFullScreenAd();
        }
    }

    /**
     * drawNumber passes the canvas centre as x, which center alignment needs. The line stroke
     * width is the same ball_text_line_thickness dimension drawNumber uses to shift the text.
     */
    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        if (threeDigitNumbers) {
            textPaint.setTextSize(getResources().getDimension((R.dimen.ball_font_size_small)));
        } else {
            textPaint.setTextSize(getResources().getDimension((R.dimen.ball_font_size_large)));
        }

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.ball_text_line_thickness));
    }

    /**
     * Returns 0 up to ballImageIds.length - 1, one entry per ball image; the pick methods use
     * these as candidate colour values.
     */
    private ArrayList<Integer> allCellIndices() {
        ArrayList<Integer> cellIndicesTemp = new ArrayList<Integer>();
        for (int i = 0; i < ballImageIds.length; i++) {
            cellIndicesTemp.add(i);
        }
        return cellIndicesTemp;
    }

    /**
     * The gametwo layout gets a 5x5 board, smallBalls5 and bigBalls5, a turn interval of 20 and
     * the recordlevel1 key. Any other layout gets 6x6, smallBalls7 and bigBalls7, interval 5 and
     * recordlevel2. Only the 5x5 board sets up the banner ad.
     */
    private void setupLevel() {

        if (layoutId == R.layout.gametwo) {
            if (!PrefsUtils.isAdsDisabled(this)) {
                setupAdView();
            }
            ballImageIds = BallAssets.smallBalls5;
            marbleImageIds = BallAssets.bigBalls5;
            tableBaseId = R.id.Table0;
            gridSize = 5;
            turnInterval = 20; // the mean value of how many moves must be made
            // before a pair of the same color is introduced
            highScore = prefs.getInt("recordlevel1", 0);
        } else {
            ballImageIds = BallAssets.smallBalls7;
            marbleImageIds = BallAssets.bigBalls7;
            tableBaseId = R.id.L2Table0;
            gridSize = 6;
            turnInterval = 5;
            highScore = prefs.getInt("recordlevel2", 0);
        }
        TextView record = (TextView) findViewById(R.id.Record);
        record.setText(getString(R.string.record_format, highScore)); // update text display with the record
    }

    /**
     * Plays sound 2, saves the record if it was beaten, and shows a non-cancelable GameOverDialog.
     * The argument bundle carries the score under key_score and the new-record flag under
     * new_high_score.
     */
    private void showGameOver() {

        playSound(2);
        final String KEY_SCORE = "key_score";
        final String KEY_NEW_HIGH_SCORE = "new_high_score";
        Bundle args = new Bundle();
        args.putInt(KEY_SCORE, score);
        Log.d("SCORE", " in gameOver() mScore = " + score + " mHighScore = " + highScore);
        // Only a strictly higher score counts; a tie keeps the old record and sends false.
        if (score > highScore) {
            saveHighScore();
            args.putBoolean(KEY_NEW_HIGH_SCORE, true);
            Log.d("SCORE", " in gameOver() args.putBoolean(KEY_NEW_HIGH_SCORE, true)");
        } else {
            args.putBoolean(KEY_NEW_HIGH_SCORE, false);
            Log.d("SCORE", " in gameOver() args.putBoolean(KEY_NEW_HIGH_SCORE, false)");
        }
        GameOverDialog dialog = new GameOverDialog();
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "game_over");

    }

    /**
     * Writes to the same key setupLevel read, chosen by layoutId. apply writes to disk
     * asynchronously, while highScore changes at once.
     */
    private void saveHighScore() {
        highScore = score;
        SharedPreferences.Editor editor = prefs.edit();
        if (layoutId == R.layout.gametwo) {
            editor.putInt("recordlevel1", score);
        } else {
            editor.putInt("recordlevel2", score);
        }
        editor.apply();
    }

    private void setupAdView() {
        adView = (AdView) findViewById(R.id.adView);
        // Requests from the emulator are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
    }

    private void setupFullScreenAd() {
        fullScreenAd = new InterstitialAd(this);
        fullScreenAd.setAdUnitId(getString(R.string.full_screen_ad_unit_id));
        fullScreenAd.setAdListener(new Game6x6AdListener(this));
    }

    /**
     * Shows the interstitial only when a load has finished; otherwise nothing happens.
     */
    private void showFullScreenAd() {
        if (fullScreenAd.isLoaded()) {
            fullScreenAd.show();
        }
    }

    /**
     * Needs setupFullScreenAd to have run first, since fullScreenAd is created there.
     */
    final void loadFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        fullScreenAd.loadAd(adRequest);
    }

    /**
     * Sound 1 uses sound_one and any other number uses sound_second. No player is created when the
     * game-two music setting is off. The new player is handed to the prepared and completion
     * listeners.
     */
    public void playSound(int soundNumber) {
        Log.d("Options", "GameTWO playSound PrefsUtils.isMusicOn =" + PrefsUtils.isMusicOn(this));
        if (PrefsUtils.isMusicOnGame2(this)) {
            Log.d("Options", " OK^ musich should be now");
            MediaPlayer mediaPlayer;
            if (soundNumber == 1) {
                mediaPlayer = MediaPlayer.create(this, R.raw.sound_one);
            } else {
                mediaPlayer = MediaPlayer.create(this, R.raw.sound_second);
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(new Game6x6PreparedListener(this));
            mediaPlayer.setOnCompletionListener(new Game6x6CompletionListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        // The ads check also keeps fullScreenAd from being used when it was never created, since
        // onCreate creates it only with ads enabled.
        if (! PrefsUtils.isAdsDisabled(this)) {
            showFullScreenAd();
        }
        finish();
    }

    @Override
    public void onPause() {
        // adView is set only on the 5x5 board with ads enabled, hence the null checks in these
        // lifecycle methods.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Linear search: null means no marble at index, and if several marbles share a position, the
     * last one in the list is returned.
     */
    public Slot6x6 marbleAt(int index) {
        Slot6x6 matchingMarble = null;
        for (Slot6x6 marble : marbles) {
            if (marble.position == index) {
                matchingMarble = marble;
            }
        }
        return matchingMarble;
    }

    /**
     * Adds one ball and one marble. During setup (inTheSameCell true) both go into one random free
     * cell. Otherwise turnCounter advances, the ball points rise after a match, and on the chosen
     * turn a shared-cell pair is tried first. The ball and marble are placed together or not at
     * all.
     */
    public void generateNewPair(boolean inTheSameCell) {
        // Fresh free lists are needed before the setup branch picks a random free cell.
        updateFreeCells();
        Marble6x6 randomBall;
        Slot6x6 randomMarble;
        if (!inTheSameCell) {
            turnCounter++;
            // Passing turnInterval resets the counter to -1 and draws a new target. With
            // turnInterval 5 the counter runs 1 to 5, the sixth call resets it to -1, and later
            // calls go 0, 1 and so on; a target of 0 is first reached only after that reset.
            if (turnCounter > turnInterval) {
                turnCounter = -1;
                randomTurnIndex = random.nextInt(turnInterval);
            }
            // A match raises the points once per call, and the flag is then cleared. When the
            // points pass 399 the game ends before anything is placed.
            if (matchMade) {
                nextBallPoints++;
                if (nextBallPoints > 399) {
                    showGameOver();
                    return;
                }
            }
            matchMade = false;
            // On the target turn a shared-cell pair is tried first. If none can be placed, a
            // normal pair follows on the same turn.
            if (randomTurnIndex == turnCounter) {
                if (generatePairInSharedCell()) {
                    Log.d(GAME_TAG, "XX PAIR GENERATED in one cell RETURNING FROM generateNewPair");
                    return;
                } else {
                    Log.d(GAME_TAG, "XX PAIR NOT GENERATED. Continue generateNewPair");
                }
            }
            // The ball is added before the marble is picked, so isMarbleSpotAvailable, which
            // rebuilds the free lists, already counts the new ball among the neighbours.
            randomBall = pickNumberBall(nextBallPoints, allCellIndices(), freeCellsForBalls, -1);
            if (randomBall != null) {
                numberBalls.add(randomBall);
            } else {
                Log.d(GAME_TAG, "generateNewPair RANDOM BALL = null, it has not benn generated");
            }
            randomMarble = pickMarble(allCellIndices(), freeCellsForMarbles, -1);
        } else {
            Log.d(GAME_TAG, "XX generateNewPair() ,inTheSameCell = true");
            //randomly select a free cell (its position),
            int randomFreeCellIndex = randomIndex(freeCellsForBalls);
            int randomFreeCell = freeCellsForBalls.get(randomFreeCellIndex);
            //generate a new ball in the given position having a random color
            randomBall = pickNumberBall(nextBallPoints, allCellIndices(), freeCellsForBalls, randomFreeCell);
            if (randomBall != null) {
                numberBalls.add(randomBall);
            } else {
                Log.d(GAME_TAG, "XX RANDOM BALL = null, it has not been generated");
            }
            Log.d(GAME_TAG, "XX generateNewPair() GENERATING RANDOM MARBLE");
            randomMarble = pickMarble(allCellIndices(), freeCellsForMarbles, randomFreeCell);
        }
        // If either piece failed, the ball is taken out again; removing null from a list without
        // nulls changes nothing. This keeps numberBalls and marbles the same length for
        // refreshBoard's pairing by index.
        if (randomMarble != null && randomBall != null) {
            Log.d(GAME_TAG, "XX generateNewPair() Marble generated: Color = " + randomMarble.value + " position = " + randomMarble.position);
            marbles.add(randomMarble);
        } else {
            numberBalls.remove(randomBall);
            Log.d(GAME_TAG, "XX RANDOM MARBLE = null, it has not benn generated");
        }
    }

    /**
     * Linear search: null means no ball at position, and a later ball in the list wins over an
     * earlier one.
     */
    public Marble6x6 ballAt(int position) {
        Marble6x6 result = null;
        for (Marble6x6 ball : numberBalls) {
            if (ball.position == position) {
                result = ball;
            }
        }
        return result;
    }

    /**
     * Resets every cell to the empty background, lines up numberBalls and marbles by index, and
     * draws each pair into one or two cells. It ends with showGameOver when no cell is free for
     * either piece.
     */
    public void refreshBoard() {
        int i;
        for (i = 0; i < cellViews.size(); i++) {
            cellViews.get(i).setImageResource(R.drawable.fon_item);
        }
        try {
            // For each ball, a marble in the same cell is swapped to index i, so a shared-cell
            // pair is drawn below as one combined image.
            for (i = 0; i < numberBalls.size(); i++) {
                for (int j = 0; j < marbles.size(); j++) {
                    if (numberBalls.get(i).position == marbles.get(j).position) {
                        Collections.swap(marbles, i, j);
                    }
                    if (numberBalls.get(i).position == numberBalls.get(j).position) {
                        Collections.swap(numberBalls, i, j);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        //draw balls and marbles
        for (i = 0; i < numberBalls.size(); i++) {
            // Same cell: the marble is drawn full size and the ball on top, offset by a quarter of
            // the bitmap size; a 120-pixel bitmap gives 60 / 2 = 30. The points text is drawn
            // last.
            if (numberBalls.get(i).position == marbles.get(i).position) {
                if (!keepColors) {
                    while (numberBalls.get(i).value == marbles.get(i).value) {
                        marbles.get(i).value = random.nextInt(marbleImageIds.length);
                    }
                }
                ImageView cell = cellViews.get(numberBalls.get(i).position);
                Bitmap ball = BitmapFactory.decodeResource(getResources(),
                        ballImageIds[numberBalls.get(i).value]);
                marbleBitmap = BitmapFactory.decodeResource(getResources(),
                        marbleImageIds[marbles.get(i).value]);
                Bitmap drawingBitmap = Bitmap.createBitmap(ballWidth, ballHeight, bitmapConfig);

                Canvas canvas = new Canvas(drawingBitmap);
                canvas.drawBitmap(marbleBitmap, 0, 0, null);

                canvas.drawBitmap(ball, ballOffsetX / 2, ballOffsetY / 2, null);
                drawNumber(canvas, numberBalls.get(i).points);
                cell.setImageBitmap(drawingBitmap);
            } else {
                //ball and marble in different cells
                ImageView ballCell = cellViews.get(numberBalls.get(i).position);
                Bitmap ball = BitmapFactory.decodeResource(getResources(),
                        ballImageIds[numberBalls.get(i).value]);
                Bitmap ballDrawing = Bitmap.createBitmap(ballWidth, ballHeight, bitmapConfig);
                Canvas canvasA = new Canvas(ballDrawing);
                canvasA.drawBitmap(ball, ballOffsetX / 2, ballOffsetY / 2, null);
                drawNumber(canvasA, numberBalls.get(i).points);
                ballCell.setImageBitmap(ballDrawing);
                ImageView marbleCell = cellViews.get(marbles.get(i).position);
                marbleBitmap = BitmapFactory.decodeResource(getResources(),
                        marbleImageIds[marbles.get(i).value]);
                Bitmap marble = Bitmap.createBitmap(ballWidth, ballHeight, bitmapConfig);
                Canvas canvasB = new Canvas(marble);
                canvasB.drawBitmap(marbleBitmap, 0, 0, null);
                marbleCell.setImageBitmap(marble);
            }
        }
        keepColors = false;
        updateFreeCells();

        // The game ends only when every cell holds both a ball and a marble.
        if (freeCellsForBalls.size() == 0 && freeCellsForMarbles.size() == 0) {
            showGameOver();
        }
    }

    public boolean generatePairInSharedCell() {
        // try to place a new ball and a new marble of different colors
        // in one cell that is free for both
        updateFreeCells();
        ArrayList<Integer> sharedFreeCells = new ArrayList<Integer>();
        for (Integer cell : freeCellsForBalls) {
            if (freeCellsForMarbles.contains(cell)) {
                sharedFreeCells.add(cell);
            }
        }
        // false here lets generateNewPair fall back to placing a normal pair.
        if (sharedFreeCells.size() == 0) {
            return false;
        } else {
            Collections.shuffle(sharedFreeCells);
            for (Integer c : sharedFreeCells) {
                // The ball is tested but not yet added, so pickMarble does not see it; the value
                // comparison below keeps the two colours apart.
                Marble6x6 ball = pickNumberBall(nextBallPoints, allCellIndices(), freeCellsForBalls, c);
                Slot6x6 marble = pickMarble(allCellIndices(), freeCellsForMarbles, c);
                if (ball != null && marble != null) {
                    if (ball.value != marble.value) {
                        numberBalls.add(ball);
                        marbles.add(marble);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts from every index 0 to cellViews.size() - 1 and removes the cells held by balls or
     * marbles. The contains checks skip a second removal when two pieces of one kind share a cell.
     * remove takes the int from indexOf, so it removes by index, not by value.
     */
    public void updateFreeCells() {
        freeCellsForBalls.clear();
        freeCellsForMarbles.clear();
        for (int i = 0; i < cellViews.size(); i++) {
            freeCellsForBalls.add(i);
            freeCellsForMarbles.add(i);
        }
        for (Marble6x6 ball : numberBalls) {
            if (freeCellsForBalls.contains(ball.position)) {
                freeCellsForBalls.remove(freeCellsForBalls.indexOf(ball.position));
            }
        }
        for (Slot6x6 marble : marbles) {
            if (freeCellsForMarbles.contains(marble.position)) {
                freeCellsForMarbles.remove(freeCellsForMarbles.indexOf(marble.position));
            }
        }
    }


    /**
     * Multiplying by grey 200 darkens the cell to about 200/255, or 78%, of its brightness;
     * onClick_image clears every filter before applying this.
     */
    public void tintTheImageView(View v) {
        ((ImageView) v).setColorFilter(Color.rgb(200, 200, 200), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A tap on a ball cell selects and tints it. A tap on a cell without a ball acts on the
     * selection: if the selected cell holds both pieces and the target has no marble, that marble
     * gets assign(0, from, to); otherwise the selected ball gets tryMove. A selection of -1 does
     * nothing. Every tap ends with refreshBoard.
     */
    public void onClick_image(View v) {
        // clear the highlight of all cells
        for (int i = 0; i < cellViews.size(); i++) {
            cellViews.get(i).clearColorFilter();
        }
        // Rebuilt before any test, so the checks below see the pieces as they are now.
        updateFreeCells();
        int t = v.getId() - tableBaseId;
        if (!freeCellsForBalls.contains(t)) {
            //the tapped cell holds a ball: select it
            selectedCell = t;
            tappedCell = selectedCell;
            tintTheImageView(findViewById(tappedCell + tableBaseId));
        } else {
            tappedCell = t;
            if (selectedCell != -1
                    && !freeCellsForMarbles.contains(selectedCell) && !freeCellsForBalls.contains(selectedCell)) {
                if (freeCellsForMarbles.contains(t)) {
                    try {
                        marbleAt(selectedCell).assign(0, selectedCell, t);
                        tintTheImageView(findViewById(tappedCell + tableBaseId));
                        selectedCell = v.getId() - tableBaseId;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ballAt(selectedCell).tryMove(gridSize, selectedCell, t);
                    selectedCell = v.getId() - tableBaseId;
                }
            } else if (freeCellsForMarbles.contains(selectedCell) && !freeCellsForBalls.contains(selectedCell)) {
                ballAt(selectedCell).tryMove(gridSize, selectedCell, t);
                selectedCell = v.getId() - tableBaseId;
            }
        }
        refreshBoard();
    }

    /**
     * The menu button behaves exactly like the back key, including the interstitial.
     */
    public void onClick_menu(View v) {
        onBackPressed();
    }
}
