/*
 * Maps a level's colour count to Android resource ids: small ball drawables, big ball drawables
 * and the image view ids for the balls. Each getter takes a size code where 1 selects the
 * five-colour set, 2 the six-colour set and 3 the seven-colour set. Any other code yields an empty
 * array. Each longer list appends one colour to the shorter one, so index i names the same colour
 * in every drawable list.
 */
package com.velreren.marbles2;

public class BallAssets {

	// Small balls
	static Integer[] smallBalls5 = { R.drawable.red_sm, R.drawable.orange_sm,
			R.drawable.yellow_sm, R.drawable.green_sm, R.drawable.blue_sm };
	static Integer[] smallBalls6 = { R.drawable.red_sm, R.drawable.orange_sm,
			R.drawable.yellow_sm, R.drawable.green_sm, R.drawable.blue_sm,
			R.drawable.dark_sm };
	static Integer[] smallBalls7 = { R.drawable.red_sm, R.drawable.orange_sm,
			R.drawable.yellow_sm, R.drawable.green_sm, R.drawable.blue_sm,
			R.drawable.dark_sm, R.drawable.purple_sm };

	// Big balls
	static Integer[] bigBalls5 = { R.drawable.red_bl, R.drawable.orange_bl,
			R.drawable.yellow_bl, R.drawable.green_bl, R.drawable.blue_bl };

	static Integer[] bigBalls6 = { R.drawable.red_bl, R.drawable.orange_bl,
			R.drawable.yellow_bl, R.drawable.green_bl, R.drawable.blue_bl,
			R.drawable.dark_bl };
	static Integer[] bigBalls7 = { R.drawable.red_bl, R.drawable.orange_bl,
			R.drawable.yellow_bl, R.drawable.green_bl, R.drawable.blue_bl,
			R.drawable.dark_bl, R.drawable.purple_bl };

	// Ball View ids for the levels' 5, 6 and 7 colours
	Integer[] ballViews5 = { R.id.imageView14, R.id.imageView15,
			R.id.imageView16, R.id.imageView17, R.id.imageView18 };
	Integer[] ballViews6 = { R.id.imageView14, R.id.imageView15,
			R.id.imageView16, R.id.imageView17, R.id.imageView18,
			R.id.imageView19 };
	Integer[] ballViews7 = { R.id.imageView14, R.id.imageView15,
			R.id.imageView16, R.id.imageView17, R.id.imageView18,
			R.id.imageView19, R.id.imageView20 };

	public BallAssets() {}
	
	/**
	 * Returns the shared static array itself, not a copy, so a caller that writes into it changes
	 * it for every later call. For example, size 2 gives six entries ending in the dark ball.
	 */
	public Integer[] getSmallBallIcons(int size) {
		// Fallback for a size code outside 1 to 3: callers get a zero-length array rather than
		// null, so a loop over it runs zero times.
		Integer[] ballIcons = new Integer[]{};
		
		if (size == 1)
			ballIcons = smallBalls5;
		else if (size == 2)
			ballIcons = smallBalls6;
		else if (size == 3)
			ballIcons = smallBalls7;
		
		return ballIcons;
	}
	
	public Integer[] getBigBallIcons(int size) {
		Integer[] ballIcons = new Integer[]{};
		
		if (size == 1)
			ballIcons = bigBalls5;
		else if (size == 2)
			ballIcons = bigBalls6;
		else if (size == 3)
			ballIcons = bigBalls7;
		
		return ballIcons;
	}
	
	/**
	 * Uses the same size codes as the icon getters, but these arrays are instance fields, so each
	 * BallAssets object hands out its own.
	 */
	public Integer[] getBallViewIds(int size) {
		Integer[] ballViewIds = new Integer[]{};
		
		if (size == 1)
			ballViewIds = ballViews5;
		else if (size == 2)
			ballViewIds = ballViews6;
		else if (size == 3)
			ballViewIds = ballViews7;
		
		return ballViewIds;
	}
}
