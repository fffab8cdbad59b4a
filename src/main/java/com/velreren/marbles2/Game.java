/*
 * Runs one level of a colour-matching puzzle on a 4x4 board, where each of the 16 cells holds a
 * background colour and a ball colour, either of which may be empty. onCreate sets up the level
 * and places two starting cells. Each tap goes through onClick_image, which highlights the cell,
 * and then into check, which moves a ball and calls randomBalls2 to add one new background and one
 * new ball. A ball resting on the background of the same colour index is cleared and its colour is
 * marked in zbojka. Clearing mainWin distinct colours opens Complete as a win, and a full board
 * opens it as a loss. The parallel arrays cellBackgrounds and ballImages hold the board, the two
 * free-cell lists are rebuilt from them before use, and the reached level is stored in default
 * shared preferences under "level".
 */
package com.velreren.marbles2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.velreren.marbles2.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Random;

public class Game extends Activity {

	/**
	 * Level from 1 to 3; onCreate overwrites it from preferences or from the launching intent, and
	 * check raises it by one when a level below 3 is won.
	 */
	public int level=1;//start level;
	private AdView adView;
	private SharedPreferences prefs;// level
	private Tracker tracker;
	private Random random=new Random();
	/**
	 * Counts taps on ball cells; check resets it to 0 after every move attempt.
	 */
	private int ballTapCount;
	private Integer [] cellIds;//big balls ids (cell)
	/**
	 * fon_item marks a cell without a background colour.
	 */
	private Integer [] cellBackgrounds;//big balls (cell) backgrounds
	/**
	 * Ball drawables of the level; check treats equal indexes here and in tileBackgrounds as the
	 * same colour.
	 */
	private Integer[] ballColors;
	private Integer[] tileBackgrounds;
	/**
	 * Highlight drawables looked up by the index found in tileBackgrounds, so this array needs at
	 * least as many entries.
	 */
	private Integer[] selectedBackgrounds;
	/**
	 * Ball drawable of each cell, parallel to cellIds; ball_sm means the cell has no ball.
	 */
	private Integer[] ballImages;
	private ImageView cellView;
	/**
	 * Highlight drawn on a tapped cell that has no background colour.
	 */
	private Integer fadedBackground;
	/**
	 * Cell highlighted by the last tap, or null when no cell is highlighted.
	 */
	private View previouslyClickedView=null;
	private BallAssets levelProvider=new BallAssets();
	/**
	 * One slot per ball colour, set to 1 once that colour has been cleared, so the sum is the
	 * number of distinct colours cleared.
	 */
	private int[] zbojka;
	/**
	 * 1 when the picked ball sits on a background, 2 when it sits on an empty background.
	 */
	private int selectedMode;
	/**
	 * True when the activity was started with the "set_level_bool" extra; it changes where the
	 * level comes from and when it is saved.
	 */
	private boolean fromSetLevel=false;
	/**
	 * Display size in pixels, filled in onCreate and used for the board side and the cell padding.
	 */
	private Point size=new Point();
	private InterstitialAd interstitial;
	/**
	 * Number of distinct colours to clear for a win: 5, 6 or 7 for levels 1 to 3.
	 */
	private int mainWin;
	
	/**
	 * Cell indexes (0 to 15) whose ball is ball_sm.
	 */
	private ArrayList cellsWithoutBall=new ArrayList<Integer>();  
	/**
	 * Cell indexes whose background is fon_item.
	 */
	private ArrayList cellsWithoutBackground=new ArrayList<Integer>();
	/**
	 * Index of the cell cleared by the last match, or -1; as an int field it starts at 0, so cell
	 * 0 is skipped by mode 0 of randomBalls2 until a placement resets it.
	 */
	private int lastClearedCell;
	/**
	 * Value of the "lev_bool" extra; when started from level selection, the level is saved only if
	 * this is true.
	 */
	private boolean lev=false;
	/**
	 * Index of the ball cell picked by the last tap on a ball.
	 */
	private int selected;
	/**
	 * Nonzero while a cell is highlighted; the next tap clears the highlight.
	 */
	private int selectClicks=0;
	
	private void initAdView() {
		adView = (AdView) findViewById(R.id.adView);
		
		// The emulator is registered as a test device, so it is served test ads.
		AdRequest adRequest =
				new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)   // emulator
				  .build();
		
		adView.loadAd(adRequest);
 	}

	private void initInterstitial() {
	    interstitial = new InterstitialAd(this);
	    // Insert the Ad Unit ID
	    interstitial.setAdUnitId(getString(R.string.full_screen_ad_unit_id));

	    interstitial.setAdListener(new GameAdListener(this));
	}

	private void displayInterstitial() {
	  // If the ad has not finished loading, nothing is shown.
	  if (interstitial.isLoaded()) {
	    interstitial.show();
	  }
	}
	
	/**
	 * Needs initInterstitial to have run first, since it uses the interstitial field.
	 */
	final void loadInterstitial() {
		
		AdRequest adRequest =
				new AdRequest.Builder()
				  .build();

	    interstitial.loadAd(adRequest);
	}

	public int sumOfZbojka(int[] values) { 
		int sum=0;
		// Entries are 0 or 1, so the sum counts cleared colours.
		for (int i = 0; i < values.length; i++) sum=sum+values[i];
		return sum;	
	}

	public int indexOf(Integer[] values,int t) { 
		for (int i = 0; i < values.length; i++) {
			// The Integer is unboxed, so resource ids are compared by value; -1 means not found.
			if (values[i]==t) return i;
		}
		return -1;	
	}

	public void newXPbmp() {
		// Draws only the backgrounds; the balls and padding are left to newRefreshBoard.
		for(int i=0;i<cellIds.length;i++) {	
			cellView=(ImageView)findViewById(cellIds[i]);
		    cellView.setBackgroundDrawable(getResources().getDrawable(cellBackgrounds[i] ));
		  }
	}

	public void removeFromCellsWithoutBackground(int a) {
		for (int i = 0; i < cellsWithoutBackground.size(); i++) {
			// Compares the stored value, because the list holds cell indexes; remove(i) then drops
			// the entry at position i.
			if (((Integer)cellsWithoutBackground.get(i)).intValue()==a) {
				cellsWithoutBackground.remove(i);
			}
		}
	}

	/**
	 * id and res are parallel arrays: view id[i] gets drawable res[i].
	 */
	public void displayImages(Integer[]id,Integer[]res) {
		for(int i=0;i<id.length;i++) {	
			ImageView iv=(ImageView)findViewById(id[i]);   
		    iv.setBackgroundDrawable(getResources().getDrawable(res[i] ));
		}	
	}

	public void randomBalls() {
		boolean k=true;
		int index1=0,index2=0,z=0;
		while (k) {
			int i=random.nextInt(cellBackgrounds.length);// number 0 - cellBackgrounds.length
			int j=random.nextInt(ballColors.length);//number 0 - ballColors.length
			int d=random.nextInt(tileBackgrounds.length);//number 0 - tileBackgrounds.length
			// The cell must be fully empty, and the ball and background indexes must differ so the
			// cell is not a match at once. Because index1 and index2 start at 0, the first
			// placement also avoids ball index 0 and background index 0.
			if (cellBackgrounds[i]==R.drawable.fon_item && ballImages[i]==R.drawable.ball_sm && cellBackgrounds[i]!=tileBackgrounds[d] && ballImages[i]!=ballColors[j] && j!=d && j!=index1 && d!=index2) {
				cellBackgrounds[i]=tileBackgrounds[d];
				ballImages[i]=ballColors[j];
				removeFromCellsWithoutBackground(i);
				removeFromCellsWithoutBall(i);
				z++;
				// remember the last placed colours so the next pair differs
				index1=j;
				index2=d;
			}
			// Stops after exactly two cells are filled.
			if (z==2) {
				k=false;
				z=0;			
			}
		}
		
		newRefreshBoard();
		
	}

	public void removeFromCellsWithoutBall(int a) {
		for (int i = 0; i < cellsWithoutBall.size(); i++) {
			if (((Integer)cellsWithoutBall.get(i)).intValue()==a) {
				cellsWithoutBall.remove(i);
			}
		}
	}

	// returns the indexes of the cells next to cell j on the 4x4 board
	public ArrayList checking(int j) {
		// Cell index is row*4+column. For example, j=5 (row 1, column 1) gives 6, 4, 9 and 1, and
		// j=0 gives 1 and 4.
		int[][] grid={{0,1,2,3},{4,5,6,7},{8,9,10,11},{12,13,14,15}};
		ArrayList array=new ArrayList<Integer>();
		 for (int i = 0; i < grid.length; i++) {
			 for (int i2 = 0; i2 < grid[i].length; i2++) {
				 if (grid[i][i2]==j) { 			 
					 // Outer switch on the column, inner switch on the row; each case adds only
					 // the neighbours that stay inside the grid.
					 switch (i2) {
					case 0:	 
						switch (i) {										
							case 0:
							array.add(grid[i][i2+1]);
							array.add(grid[i+1][i2]);
							break;
											
							case 1: array.add(grid[i][i2+1]);
							array.add(grid[i+1][i2]);
							array.add(grid[i-1][i2]);
							break;
											
							case 2: array.add(grid[i][i2+1]);
							array.add(grid[i+1][i2]);
							array.add(grid[i-1][i2]);
							break;
											
							case 3: array.add(grid[i][i2+1]);		
							array.add(grid[i-1][i2]);
							break;
						
							default:
							break;
						}			
						break;
										
						case 1:
											
							switch (i) {
											
							case 0: array.add(grid[i][i2+1]);
							array.add(grid[i+1][i2]);
							array.add(grid[i][i2-1]);
							break;
											
							case 1:
								array.add(grid[i][i2+1]);
								array.add(grid[i][i2-1]);
								array.add(grid[i+1][i2]);
								array.add(grid[i-1][i2]);
							break;
										
							case 2:
								array.add(grid[i][i2+1]);
								array.add(grid[i][i2-1]);
								array.add(grid[i+1][i2]);
								array.add(grid[i-1][i2]);
							break;
										
							case 3:
								array.add(grid[i][i2+1]);
								array.add(grid[i-1][i2]);
								array.add(grid[i][i2-1]);
							break;							
							default:
							break;
							}			
						break;
										
						case 2:
											
							switch (i) {
					
							case 0:
								array.add(grid[i][i2+1]);
								array.add(grid[i+1][i2]);
								array.add(grid[i][i2-1]);
							break;
										
							case 1:
								array.add(grid[i][i2+1]);
								array.add(grid[i][i2-1]);
							    array.add(grid[i+1][i2]);
							    array.add(grid[i-1][i2]);
							break;
											
							case 2:
								array.add(grid[i][i2+1]);
								array.add(grid[i][i2-1]);
								array.add(grid[i+1][i2]);
								array.add(grid[i-1][i2]);
							break;
										
							case 3:
								array.add(grid[i][i2+1]);
								array.add(grid[i-1][i2]);
								array.add(grid[i][i2-1]);
							break;
											
							default:
								break;
							}						
						break;
										
						case 3:		
							switch (i) {
					
							case 0:
								array.add(grid[i][i2-1]);
								array.add(grid[i+1][i2]);
							break;
										
							case 1:
					        	 array.add(grid[i][i2-1]);
					        	 array.add(grid[i+1][i2]); 
					        	 array.add(grid[i-1][i2]);
							break;
											
							case 2:
								array.add(grid[i][i2-1]);
								array.add(grid[i+1][i2]);
								array.add(grid[i-1][i2]);
							break;
										
							case 3:
								array.add(grid[i][i2-1]);
								array.add(grid[i-1][i2]);
							break;
											
							default:
							break;
							}					
						break;
					}	
				}
			 }
		 }	 
		 // Empty when j is outside 0 to 15.
		 return array;
	}

	public void newRefreshBoard() {
		// Redraws every cell from cellBackgrounds and ballImages, so the views always follow the
		// arrays after any change.
		for(int i=0;i<cellIds.length;i++) {	
			cellView=(ImageView)findViewById(cellIds[i]);
		    cellView.setBackgroundDrawable(getResources().getDrawable(cellBackgrounds[i] ));
		    // The padding is a sixteenth of the board side; on a 1080 px wide display,
		    // (1080-40)/16 gives 65 px.
		    cellView.setPadding((size.x-40)/16, (size.x-40)/16, (size.x-40)/16, (size.x-40)/16);
		    cellView.setImageResource(ballImages[i]);	   
		  }
	}

	// randomly picks how the next ball is placed: 0 - on an empty cell, 1 - split over free backgrounds and free balls
	public int chooseMan_PC() {
		
		int r=0;
		// t[n] is n(n-1)/2, so t[z] grows fast as the number of fully empty cells z rises.
		int [] t={0,0,1,3,6,10,15,21,28,36,45,55,66,78,91};
		int zb=0,xp=0;
		int z=0;
		// zb counts balls without a background, xp counts backgrounds without a ball, and z counts
		// fully empty cells.
		for(int s=0;s<cellBackgrounds.length;s++) {	
		   if (cellBackgrounds[s]==R.drawable.fon_item && ballImages[s]!=R.drawable.ball_sm) {
			   zb++;
		   }
		   if (cellBackgrounds[s]!=R.drawable.fon_item && ballImages[s]==R.drawable.ball_sm) {
			   xp++;
		   }
		  if (cellBackgrounds[s]==R.drawable.fon_item && ballImages[s]==R.drawable.ball_sm) {
			  z++;
		  }
		}
		
		int r1=0,r2=0;
		// Both branches together give r = t[z] + z + min(zb, xp).
		if (zb<xp){
			r1=t[z]+z+zb;
			
		 }
		 else{
			 r2=t[z]+z+xp;
		 }
		if (zb<xp) {
			r=r1;
		}
		else{
			r=r2;
		}
		// q is drawn from 0 to r-1, and only values above z select mode 1. Example: z=3, zb=1,
		// xp=2 gives r=3+3+1=7, so q in 4 to 6 (3 of 7) gives 1 and q in 0 to 3 gives 0.
		int q=random.nextInt(r);
		if (q>z) {
			r=1;
		}
		else r=0;
		return r;	
	}

	public void check(int t) {
		
		// t is a view id; sel is the cell index found in cellIds.
		int sel=indexOf(cellIds,(t));
		
		// A ball on a background: it becomes the picked cell in mode 1.
		if (cellBackgrounds[sel]!=R.drawable.fon_item && ballImages[sel]!=R.drawable.ball_sm) {
			
			selected=sel;
			
			// ballTapCount cycles through 1 and 2 on taps of ball cells. A move is tried only while
			// it is 1, so the cell just picked stays picked until the next tap.
			if (ballTapCount==2) {
				ballTapCount=0;
			}
			ballTapCount=ballTapCount+1;
			
			selectedMode=1;
		}
		else if (cellBackgrounds[sel]==R.drawable.fon_item && ballImages[sel]!=R.drawable.ball_sm) {
			
			// A ball without a background: it becomes the picked cell in mode 2.
			selected=sel;
			
			if (ballTapCount==2) {
				ballTapCount=0;
			}
			ballTapCount=ballTapCount+1;
			
			
			selectedMode=2;
		}
		// Tapping a ball cell makes selected equal to sel, so a move is tried only when the tapped
		// cell holds no ball.
		if (sel!=selected && ballTapCount==1) {
			if (selectedMode==1) {
				// Moving onto a fully empty cell needs no adjacency: the background and the ball
				// move together and the source becomes fully empty.
				if (cellBackgrounds[sel]==R.drawable.fon_item && ballImages[sel]==R.drawable.ball_sm) // проверка на выбор
				{
					
					cellBackgrounds[sel]=cellBackgrounds[selected]; // изменяем бекграунд другого шарика 
					ballImages[sel]=ballImages[selected];
					
					removeFromCellsWithoutBackground(sel);
					
					removeFromCellsWithoutBall(sel);
					
					cellBackgrounds[selected]=R.drawable.fon_item; // присваиваем второму шарику значение прозрачного бекграунда
					
					ballImages[selected]=R.drawable.ball_sm;
					
					// The source is added to both free lists because it now has neither a
					// background nor a ball.
					cellsWithoutBall.add(selected);
					
					cellsWithoutBackground.add(selected);
					
			        newRefreshBoard();
			        // Each successful move adds one new background and one new ball.
			        randomBalls2();
					
				}
				else if (cellBackgrounds[sel]!=R.drawable.fon_item && ballImages[sel]==R.drawable.ball_sm)  // перемещение в пустую ячейку
				{
					
					// Onto a background without a ball, only a neighbouring cell is allowed; the
					// ball moves and its old background stays behind.
					ArrayList<Integer> array=checking(selected);
					for (int j = 0; j < array.size(); j++) {
						
						// The Integer from the list is unboxed and compared by value.
						if(sel==array.get(j))
						{
							
							ballImages[sel]=ballImages[selected];
							removeFromCellsWithoutBall(sel);
							cellsWithoutBall.add(selected);
							ballImages[selected]=R.drawable.ball_sm;
							newRefreshBoard();
							randomBalls2();
						}
						
					}					
				}
		
				
			}
			else if (selectedMode==2) //перемещение шарика на ближайшую заполненную ячейку
			{
				
				// A ball without a background may move only to a neighbouring cell that has a
				// background but no ball.
				ArrayList<Integer> array=checking(selected);
				for (int j = 0; j < array.size(); j++) {
					
					if (sel==array.get(j)  && cellBackgrounds[sel]!=R.drawable.fon_item && ballImages[sel]==R.drawable.ball_sm)
					{
					
						ballImages[sel]=ballImages[selected];
						ballImages[selected]=R.drawable.ball_sm;
						removeFromCellsWithoutBall(sel);
						cellsWithoutBall.add(selected);
						newRefreshBoard();
						randomBalls2();
					}					
				}
			}
			newRefreshBoard();
			// Scans every cell holding both a background and a ball for a match, including cells
			// just filled by randomBalls2.
			for(int i=0;i<cellBackgrounds.length;i++) {
				if (cellBackgrounds[i]!=R.drawable.fon_item && ballImages[i]!=R.drawable.ball_sm) {
					int id1=indexOf(tileBackgrounds,cellBackgrounds[i]);
					int id2=indexOf(ballColors,ballImages[i]);
					// a ball on the background of its own colour is removed from the board
					if (id1==id2) {
						ImageView image;
						// Per-level indicator views; the one for the cleared colour is switched to
						// the empty ball.
						Integer[] ballViewIds=levelProvider.getBallViewIds(level);
						cellBackgrounds[i]=R.drawable.fon_item;
						ballImages[i]=R.drawable.ball_sm;
						cellsWithoutBall.add(i);
						cellsWithoutBackground.add(i);
						lastClearedCell=i;
						image=(ImageView)findViewById((ballViewIds[id2]));
						image.setBackgroundDrawable(getResources().getDrawable(R.drawable.ball_sm ));
						// A colour cleared a second time keeps its slot at 1, so the sum still
						// counts distinct colours.
						zbojka[id2]=1;
						   
						if (sumOfZbojka(zbojka)<=mainWin-1){
							
						   	// GameStarter is posted on the handler of the calling thread and runs
						   	// 500 ms later, only while colours remain to clear.
						   	new Handler().postDelayed(new GameStarter(this), 500L);}
						
						if (sumOfZbojka(zbojka)==mainWin ){
							
							playSound(2);
							
							Intent intent = new Intent(this, Complete.class);
							intent.putExtra("game", "yes");
							// The "level" extra is the level just completed: winning level 2
							// stores level 3 and sends 2. Level 3 is sent as 3 and never raised.
							if (level<3) {
								level=level+1;
							// Started from level selection, the raised level is saved only when
							// lev is true.
							if(!fromSetLevel){saveLevel(level);}else{if (fromSetLevel && level<3 && lev==true)saveLevel(level);}
							intent.putExtra("level", (level-1));
							}
							else intent.putExtra("level", 3);
							startActivity(intent);
							finish();
						
						}
						
					}
				}
			}
			// Resets the tap cycle so the next ball tap starts a fresh pick.
			ballTapCount=0;
			int count=0,count2=0;
			for(int s=0;s<cellBackgrounds.length;s++) {
				if (cellBackgrounds[s]!=R.drawable.fon_item) {
					count++;
				}
				if (ballImages[s]!=R.drawable.ball_sm) {
					count2++;
				}
			}
			// Both tests reduce to at least 15 backgrounds with a ball on all 16 cells, which is
			// treated as a lost game.
			if ((count>=15 && count2>=16)||(count>=16 && count2>=16)) {
				
				Intent intent = new Intent(this, Complete.class);
				intent.putExtra("game", "no");
				intent.putExtra("level", level);
				startActivity(intent);
			    finish();
			   
			}
		}
		
		
		}

	// places one new background and one new ball after a move
	public void randomBalls2() {
		// Runs until exactly one placement succeeds; attempts counts tries in modes 0 and 1.
		boolean k=true;
		int attempts=0;
		// Mode 0 fills a fully empty cell. Mode 1 puts the new background and the new ball on two
		// different cells.
		int t=chooseMan_PC();
		// Rebuilt from the arrays because moves and matches change them without always updating
		// the lists.
		cellsWithoutBall.clear();
		cellsWithoutBackground.clear();
		for(int i=0;i<cellBackgrounds.length;i++) {
			if (cellBackgrounds[i]==R.drawable.fon_item){
				cellsWithoutBackground.add(i);
			}
		}	
		for(int i=0;i<ballImages.length;i++) {
			if (ballImages[i]==R.drawable.ball_sm){
				cellsWithoutBall.add(i);
			}
		}
		int z=0;
		while (k){
			int i=random.nextInt(cellBackgrounds.length);// number 0 - cellBackgrounds.length
			int j=random.nextInt(ballColors.length);//number 0 - ballColors.length
			int d=random.nextInt(tileBackgrounds.length);//number 0 - tileBackgrounds.length
			
			// After 20 attempts in mode 0 without a free fully empty cell, it falls back to mode
			// 1. After 40, the cell cleared this turn may be used again.
			if (attempts>=20 && t==0){
				t=1; 
			}
			if (attempts>=40){
				lastClearedCell=-1;
			}
			
			// When the only free background and the only free ball are on the same cell, both go
			// there; t=-1 then skips both modes and z ends the loop.
			if (cellsWithoutBackground.get(0)==cellsWithoutBall.get(0) && cellsWithoutBackground.size()==1 && cellsWithoutBall.size()==1 && j!=d)
			{   
				
		    	z++;
	    		cellBackgrounds[(Integer)cellsWithoutBackground.get(0)]=tileBackgrounds[d];
	    		ballImages[(Integer)cellsWithoutBall.get(0)]=ballColors[j];
	    		lastClearedCell=-1;
	    		t=-1;
			}
				
			if (t==0) {
				// The cell cleared this turn is skipped for the first 40 attempts, so a match does
				// not refill the same spot at once.
				if (cellBackgrounds[i]==R.drawable.fon_item && ballImages[i]==R.drawable.ball_sm && i!=lastClearedCell && j!=d) {
					cellBackgrounds[i]=tileBackgrounds[d];
					ballImages[i]=ballColors[j];
					lastClearedCell=-1;
					z++;
				}
				attempts++;
			}
			else if (t==1) {
				// Picks one cell lacking a background and one lacking a ball, neither of them the
				// cell cleared this turn.
				int number1=random.nextInt(cellsWithoutBackground.size());
				int number2=random.nextInt(cellsWithoutBall.size());
				if ((Integer)cellsWithoutBackground.get(number1)!=lastClearedCell && (Integer)cellsWithoutBall.get(number2)!=lastClearedCell) {
			    	// tmp11 is the colour of the ball already on the cell that gets the
			    	// background, or -1 if there is none; tmp12 is the colour of the background on
			    	// the cell that gets the ball. Example: a ball of index 2 forbids background
			    	// index d=2 there.
			    	int tmp11=indexOf(ballColors,ballImages[((Integer)cellsWithoutBackground.get(number1)).intValue()]);
			    	int tmp12=indexOf(tileBackgrounds,cellBackgrounds[((Integer)cellsWithoutBall.get(number2)).intValue()]);
				    // Rejects any pair that would create a match at once, and requires the two
				    // cells to differ.
				    if (j!=tmp12 && tmp11!=d && (cellsWithoutBackground.get(number1)!=(Integer)cellsWithoutBall.get(number2))) {
				    	cellBackgrounds[((Integer)cellsWithoutBackground.get(number1)).intValue()]=tileBackgrounds[d];
				    	ballImages[((Integer)cellsWithoutBall.get(number2)).intValue()]=ballColors[j];
				    	lastClearedCell=-1;
				    	z++;
				    	
				    }		   
				    
				}  
				attempts++;
			}
			// One placement per call.
			if (z==1) {
				k=false;
				z=0; 			
			}
			
		}
	}

	public void setLevelText(int lev) {
		TextView text=(TextView)findViewById(R.id.textView4);
		// Shows the localized level label followed by the number.
		text.setText(getString(R.string.level)+" "+lev);
	}

	public int getLevel() {
	// Returns 0 when nothing is saved; a saved level 3 reads as 2 unless level 3 is bought.
	int	saved=prefs.getInt("level",0);
		if (saved==3 && PrefsUtils.isLevel3Bought(this)==false) return 2;
		return saved;
	}

	public void saveLevel(int level) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("level",level);
		// apply updates the preferences in memory at once and writes them to disk in the
		// background.
		editor.apply();
	}

	public void playSound(int selected) {
		Log.d("Options", "Game on music PrefsUtils.isMusicOn ="+PrefsUtils.isMusicOn(this));
		if (PrefsUtils.isMusicOn(this)) 
		{
		Log.d("Options", " OK^ musich should be now");
		MediaPlayer mp;
		// Sound 1 picks sound_one; any other value, such as the 2 used on a win, picks
		// sound_second.
		if (selected==1) {
			mp=MediaPlayer.create(this,R.raw.sound_one);}else{
				mp=MediaPlayer.create(this,R.raw.sound_second);}
		
		mp.setLooping(false);
		mp.setOnPreparedListener(new GamePreparedListener(this));
		mp.setOnCompletionListener(new GameCompletionListener(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		// Extras decide whether the level comes from preferences or from the intent.
		fromSetLevel = intent.getBooleanExtra("set_level_bool",false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Get tracker.
		tracker = ((BallsApp) getApplication()).getTracker();

		// Set screen name.
		tracker.setScreenName("GAME 1");

		// Send a screen view.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());


		// A saved 0 means no level has been stored, so the level stays at 1.
		if (!fromSetLevel) {
			if (getLevel()!=0) level=getLevel();
		} else {
			lev = intent.getBooleanExtra("lev_bool",false);
			level = intent.getIntExtra("new_level",1);
		}
		setContentView(R.layout.game);
		// Only levels 1 and 2 get the banner, so adView stays null on level 3 or when ads are
		// disabled.
		if (level == 1) {
			mainWin = 5;
			if (!PrefsUtils.isAdsDisabled(this)) {
				initAdView();
			}
		} else if (level == 2) {
			 mainWin = 6;
			if (!PrefsUtils.isAdsDisabled(this)) {
				initAdView();
			}
		} else if (level == 3) {
			mainWin = 7;
		}
		LinearLayout game_table=(LinearLayout)findViewById(R.id.game_table);
		// Fills size before the board dimensions are computed from it.
		getWindowManager().getDefaultDisplay().getSize(size);

		// The board is a square 40 px narrower than the display.
		game_table.getLayoutParams().width = size.x - 40;
		game_table.getLayoutParams().height = size.x - 40;
		game_table.requestLayout();
		setLevelText(level);
		displayImages(levelProvider.getBallViewIds(level),levelProvider.getSmallBallIcons(level));
		ballColors=levelProvider.getSmallBallIcons(level);
		tileBackgrounds=levelProvider.getBigBallIcons(level);
		// Must be sized after ballColors is known, because check indexes it by colour.
		zbojka=new int[ballColors.length];
		
		// Listed in the row-major order that checking assumes.
		cellIds=new Integer[]{
				R.id.imageView21,R.id.imageView22,R.id.imageView23,
				R.id.imageView24, R.id.imageView25,R.id.imageView26,
				R.id.imageView27, R.id.imageView28,R.id.imageView29, 
				R.id.imageView30,R.id.imageView31,R.id.imageView32, 
				R.id.imageView33,R.id.imageView34,R.id.imageView35, 
				R.id.imageView36
				
		};
		
		cellBackgrounds=new Integer[]{
				R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item,
				R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item,
				R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item,
				R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item,R.drawable.fon_item
				};
		fadedBackground=R.drawable.fon_item_t;
		selectedBackgrounds=new Integer[]{R.drawable.red_bl_t,R.drawable.orange_bl_t,R.drawable.yellow_bl_t,R.drawable.green_bl_t,R.drawable.blue_bl_t,R.drawable.dark_bl_t,R.drawable.purple_bl_t};
		// At the start every cell is free in both lists.
		for(int i=0;i<cellBackgrounds.length;i++) {
			cellsWithoutBall.add(i);
			cellsWithoutBackground.add(i);
		}
		ballImages=new Integer[]{
				R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm,
				R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm,
				R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm,
				R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm,R.drawable.ball_sm
				};
		// Draws the empty board, then randomBalls places the two starting cells and redraws.
		newXPbmp();
		randomBalls();
		// The interstitial is created only under this condition, which onBackPressed repeats
		// before displayInterstitial.
		if (!PrefsUtils.isAdsDisabled(this)) {
			initInterstitial();
			loadInterstitial();
		}
	}

	@Override
	public void onBackPressed() {
	
		// Unlike the lifecycle callbacks, this saves even level 3 when not started from level
		// selection.
		if(!fromSetLevel)saveLevel(level);
		else if (fromSetLevel && level<3 && lev==true) saveLevel(level); 
		if (!PrefsUtils.isAdsDisabled(this)) 
		displayInterstitial();
		finish(); 
   }

	public void onClick_menu(View view) {
	// The menu button behaves as the back key.
	onBackPressed();	
	}

	public void onClick_image(View view) {
		// Clears any highlight and rebuilds the free lists before the tap is handled.
		newRefreshBoard();
		cellsWithoutBall.clear();
		cellsWithoutBackground.clear();
		for(int i=0;i<cellBackgrounds.length;i++) {
			if (cellBackgrounds[i]==R.drawable.fon_item){
				cellsWithoutBackground.add(i);
			}
		}	
		for(int i=0;i<ballImages.length;i++) {
			if (ballImages[i]==R.drawable.ball_sm){
				cellsWithoutBall.add(i);
			}
		}
		// First tap on a different cell: highlight it with the colour variant of its background,
		// or with the faded background when it has none.
		if (view!=previouslyClickedView && selectClicks==0){
			int selectedId=indexOf(cellIds,view.getId());
			// The fon_item branch runs once per loop pass; selectClicks only needs to become
			// nonzero.
			for (int i = 0; i < tileBackgrounds.length; i++) {
				if (cellBackgrounds[selectedId]==tileBackgrounds[i]){
					view.setBackgroundDrawable(getResources().getDrawable(selectedBackgrounds[i]));
					previouslyClickedView=view;
					selectClicks++;
				}else if (cellBackgrounds[selectedId]==R.drawable.fon_item) {
					view.setBackgroundDrawable(getResources().getDrawable(fadedBackground));
					previouslyClickedView=view;
					selectClicks++;
				}
			}
		}else {
			// Second tap, or a tap on the highlighted cell: drop the highlight.
			newRefreshBoard();
			selectClicks=0;
			previouslyClickedView=null;
		}
		// The game logic runs on every tap, whether or not a highlight was shown.
		check(view.getId()); 
	}

	@Override
	public void onDestroy() {
	// Saves the level under the same rules as onResume and onPause.
	if(!fromSetLevel && level<3)saveLevel(level); 
	else if (fromSetLevel && level<3 && lev==true) saveLevel(level);
	// adView is null when no banner was created.
	if(adView!=null)
		{
		adView.destroy();
		}
	super.onDestroy();
}

	@Override
	public void onResume() {
	// Level 3 is saved here only when started from level selection with lev set.
	if(!fromSetLevel && level<3)saveLevel(level);
	else if (fromSetLevel && level<3 && lev==true) saveLevel(level);
	if(adView!=null)
	{
		adView.resume();
	}
	super.onResume();
}

	@Override
	public void onPause() {
	// The level is saved on pause, so it survives if the process is killed.
	if(!fromSetLevel && level<3)saveLevel(level);
	else if (fromSetLevel && level<3 && lev==true) saveLevel(level);
	if(adView!=null)
	{
		adView.pause();
	}
	
	super.onPause();
}

}
