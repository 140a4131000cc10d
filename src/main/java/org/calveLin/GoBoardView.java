/*
 * Implements a square Go board as an Android view. The view holds the position, applies capture,
 * ko and suicide rules, scores territory, and draws stones, markup and a cursor. The position
 * lives in integer grids padded by a ring of border cells, and the single scratch grid tempBoard
 * drives every flood fill: liberty checks, group removal, territory detection and manual marking
 * of dead stones. Moves arrive from touch, double tap or the directional pad through playMove, or
 * from SGFplayMove and setters that parse point lists with SGF.getColumn and getRow. Results go
 * out through the listener interfaces and score callbacks. initGoBoardView must run before any
 * board method because it allocates the grids, and onSizeChanged must run before onDraw because it
 * computes the square size, offsets and drawables used for drawing.
 */
package org.calveLin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;
import java.util.Stack;

import org.elriRia.R;

public class GoBoardView extends View{
	/**
	 * Saved view state that carries only the cursor position across view recreation; the stone,
	 * markup and score grids are not part of it, so whoever owns the view has to rebuild the
	 * position separately.
	 */
	static public class GoBoardSavedState extends View.BaseSavedState{
		public GoBoardSavedState(Parcelable superState, int x, int y){
			super(superState);
			this.mSavedCursorX = x;
			this.mSavedCursorY = y;
		}
		/**
		 * Rebuilds the state from a parcel, reading x and then y after the superclass data, which
		 * is the same order writeToParcel uses; changing one order without the other swaps or
		 * corrupts the cursor.
		 */
		private GoBoardSavedState(Parcel in){
			super(in);
			mSavedCursorX = in.readInt();
			mSavedCursorY = in.readInt();
		}
		
		private final int mSavedCursorX;
		private final int mSavedCursorY;
		
		public int getSavedCursorX(){
			return mSavedCursorX;
		}
		
		public int getSavedCursorY(){
			return mSavedCursorY;
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags){
			// Superclass state is written first so that the superclass constructor reading the
			// parcel consumes its own data before the two cursor ints are read.
			super.writeToParcel(out, flags);
			out.writeInt(mSavedCursorX);
			out.writeInt(mSavedCursorY);
		}
		
		/**
		 * Parcelable factory the framework looks up through this public static field when it
		 * recreates the saved state.
		 */
		public static final Creator<GoBoardSavedState> CREATOR
			= new Creator<GoBoardSavedState>(){
			  @Override
			  public GoBoardSavedState createFromParcel(Parcel in){
				  return new GoBoardSavedState(in);
			  }
			  
			  @Override
			  public GoBoardSavedState[] newArray(int size){
				  return new GoBoardSavedState[size];
			  }
		};
	}
	
    /**
     * Fired only from the directional-pad center key in game mode, before the move is attempted,
     * so it fires for illegal attempts as well.
     */
    public interface OnPlayerTryingMoveListener {
        public void onPlayerTryingMove();
    }
    /**
     * Fired by playMove after a legal stone is placed and the caller asked for notification; color
     * is black (1) or white (2).
     */
    public interface OnPlayerMoveListener {
        public void onPlayerMove(int x, int y, int color);
    }
    /**
     * Fired from passMove, when the caller asks for it, with the color that passed.
     */
    public interface OnPlayerPassListener {
        public void onPlayerPass(int player);
    }
    /**
     * Fired in playback mode with the point the user picked, by single tap, double tap or the
     * center key depending on the tap settings.
     */
    public interface OnJumpMoveListener {
        public void onJumpMove(int x, int y);
    }
    /**
     * Fired from passMove when a pass follows another pass with no stone placed in between.
     */
    public interface OnGameOverListener {
        public void onGameOver();
    }
    /**
     * Fired from resignGame with the color whose turn it was, which is the side treated as
     * resigning.
     */
    public interface OnResignListener {
        public void onResign(int color);
    }
    /**
     * Receives black's running score: after a capture the total of white stones taken, and during
     * counting that total plus black territory.
     */
    public interface OnNewBlackScoreListener {
        public void newBlackScore(int score);
    }
    /**
     * Receives white's running score: after a capture the total of black stones taken, and during
     * counting that total plus white territory.
     */
    public interface OnNewWhiteScoreListener {
        public void newWhiteScore(int score);
    }
	
	/**
	 * Point codes. Values 0 to 3 are what mBoard holds, and values 4 to 11 are what mMarkup and
	 * mVariation hold. They are static but not final, so every comparison in the class depends on
	 * nothing reassigning them.
	 */
	static protected int empty = 0;
    static protected int black = 1;
    static protected int white = 2;
    static protected int border = 3;
    static protected int whiteTerritory = 4;
    static protected int blackTerritory = 5;
    static protected int prisonerMark = 6;
    static protected int circle = 7;
    static protected int cross = 8;
    static protected int selected = 9;
    static protected int square = 10;
    static protected int triangle = 11;
    /**
     * Number of white stone looks; setRandomWhiteStones draws indices 0 up to this value minus
     * one, and white1 to white8 name those indices, so the count and the names must change
     * together with the drawables chosen in onDraw.
     */
    private static int mWhiteStoneDrawables = 8;
    protected static int white1 = 0; // must match mWhiteStoneDrawables
    protected static int white2 = 1;
    protected static int white3 = 2;
    protected static int white4 = 3;
    protected static int white5 = 4;
    protected static int white6 = 5;
    protected static int white7 = 6;
    protected static int white8 = 7;
    /**
     * Static, so every GoBoardView instance shares the board size and handicap last passed to
     * initGoBoardView.
     */
    protected static int mBoardSize; // side (in number of intersections) of the board
    protected static int mHandicap;

    protected static int boardColor = Color.parseColor("#eec45e");
    private final static Bitmap.Config colorFormat = Bitmap.Config.RGB_565;  // only used for thumbnails
    /**
     * Mode codes stored in mMode; touch, key and drawing code branch on them. EDITING_MODE has no
     * branch of its own here, so in that mode touches and keys only move the cursor.
     */
    protected static String KEY_MODE = "mode";
    protected static int GAME_MODE = 0;
    protected static int COUNTING_MODE = 1;
    protected static int EDITING_MODE = 2;
    protected static int PLAYBACK_MODE = 3;

    /**
     * Grids are allocated as (size+2) by (size+2) and indexed [x][y], with 1..size on the board
     * and rows and columns 0 and size+1 as the border ring. mMarkup holds territory, prisoner and
     * SGF symbols, mVariation holds only circles for variation hints, and tempBoard is scratch
     * space that each flood fill overwrites, so its contents are only meaningful right after a
     * fill.
     */
    protected int[][] mMarkup;
    protected int[][] mVariation;
    protected int[][] mBoard;
    protected int[][] tempBoard;
    /**
     * The variant index is chosen per point once at initialisation, so the look of a white stone
     * depends on where it stands and not on when it was played.
     */
    protected int[][] mWhiteBoard;   // keeps track of which white stone goes where
    protected String[][] mLabel;
    protected boolean mBlackToPlay = true;
    protected int mBorderColor;
    protected boolean mOnlyOneBorderColor;
    /**
     * Ko point the next move may not take. takeSurroundingGroups sets it after a single-stone
     * capture in ko shape, and any legal non-capturing move clears it.
     */
    protected boolean isKo = false;
    protected int xKo = 0, yKo = 0;
    /**
     * Becomes true on a pass and false when playMove places a stone; a pass made while it is true
     * is treated as the end of the game.
     */
    protected boolean justPassed = false;
    protected boolean mGameOver = false;
    protected int mMode;  // game, counting...
    protected boolean mDisplayCursor = true;
    protected boolean mDisplayPreviousMove;
    protected boolean mDisplayCoordinates = false;

    /**
     * Point of the last stone placed through playMove, highlighted by the red circle in onDraw.
     */
    protected int mLatestMoveX, mLatestMoveY;
    /**
     * Flood-fill progress markers stored in tempBoard. In every fill, a cell set to up has pushed
     * x+1, down has pushed x-1, left has pushed y-1, and alreadyChecked or zone has pushed all
     * four. All of these values differ from every point code so scans over tempBoard cannot
     * confuse them.
     */
    protected static int down = 101;
    protected static int left = 102;
    protected static int right = 103;
    protected static int up = 100;
    protected static int alreadyChecked = 999;
    protected static int zone = 998;
    /**
     * Prisoners are counted by the color of the captured stones: mWhitePrisoners counts white
     * stones taken and is added to black's score, and mBlackPrisoners is added to white's score.
     */
    protected int mBlackPrisoners;
    protected int mWhitePrisoners;
    protected int mBlackTerritories;
    protected int mWhiteTerritories;
    /**
     * Layout values in pixels, set by onSizeChanged; the WC variants replace the plain ones in
     * drawing and touch mapping whenever coordinates are shown.
     */
    protected int mViewSize;
    protected int mSquareSize;
    protected int mSquareSizeWC;
    private static Random mRand = new Random();
    /**
     * Cursor point in board coordinates; touch and key handling keep it within 1..mBoardSize,
     * while setCursor and state restore take the values as given.
     */
    protected int mCursorX, mCursorY;
    protected int mLineOffset;	// offset because of width of board lines
    protected int mStoneOffset;	// overall, accounts for square size and line offset
    protected int mLineOffsetWC;	//... as above, with Coordinates
    protected int mStoneOffsetWC;
    protected int mLineWidth;
        
    protected GoBoardView.OnPlayerTryingMoveListener mOnPlayerTryingMoveListener;
    protected GoBoardView.OnPlayerMoveListener mOnPlayerMoveListener;
    protected GoBoardView.OnPlayerPassListener mOnPlayerPassListener;
    protected GoBoardView.OnJumpMoveListener mOnJumpMoveListener;
    protected GoBoardView.OnGameOverListener mOnGameOverListener;
    protected GoBoardView.OnResignListener mOnResignListener;
    protected GoBoardView.OnNewBlackScoreListener mOnNewBlackScoreListener;
    protected GoBoardView.OnNewWhiteScoreListener mOnNewWhiteScoreListener;
    private OnDoubleTapListener mOnDoubleTapListener;
    private GestureDetector mDoubleTapDetector;
    /**
     * Field initialisers run after View's constructor, so getContext already returns the context
     * passed in.
     */
    private Context mContext = getContext();
    protected SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
    /**
     * Defaults for the tap behaviour until refreshSettings reads the stored preferences; the
     * defaults there are the same.
     */
    private boolean mSingleTapInGameMode = false;
    private boolean mSingleTapInPlaybackMode = true;
    
    Resources mRes;
    private final Paint mLinePaint = new Paint();
    private TextPaint mBlackTextPaint = new TextPaint();
    private TextPaint mWhiteTextPaint = new TextPaint();
    /**
     * Assigns mRes as a side effect. Field initialisers run top to bottom, so the mIndicationPoint
     * initialiser below depends on this line coming first. The orientation is read once, at
     * construction.
     */
    int mOrientation = (mRes = mContext.getResources()).getConfiguration().orientation;
    /**
     * Stone and symbol drawables, reloaded by onSizeChanged from the resolution tier that matches
     * the current square size.
     */
    Drawable mBlackStone, mWhiteStone, mWhiteStone2, mWhiteStone3, mWhiteStone4,
    		 mWhiteStone5, mWhiteStone6, mWhiteStone7, mWhiteStone8, mBlackStoneCursor,
    		 mWhiteStoneCursor, mBlackCursor, mWhiteCursor, mRedCircle, mBlackCircle, mWhiteCircle,
    		 mBlackCross, mWhiteCross, mBlackSquare, mWhiteSquare, mBlackTriangle, mWhiteTriangle;
    Drawable mIndicationPoint = mRes.getDrawable(R.drawable.indication_point);
    Drawable mBoardTexture;


    /**
     * Leaves the grids unallocated; initGoBoardView must be called before the view is measured,
     * drawn or touched.
     */
    public GoBoardView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout; as with the plain constructor, initGoBoardView
     * must still be called before use.
     */
    public GoBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	// constructor that initializes the board size and playing mode
    public GoBoardView(Context context, int boardSize, int handicap, int mode) {
        super(context);
        initGoBoardView(boardSize, handicap, mode);
    }
    
    /**
     * Calling this again throws away the previous grids, and with them the whole position, markup
     * and variants.
     */
    public void initGoBoardView(int boardSize, int handicap, int mode){
    	mBoardSize = boardSize;
        mHandicap = handicap;
        mMode = mode;
        // Playback starts with the cursor hidden; a touch or the center key shows it again.
        if (mode == PLAYBACK_MODE)
        	mDisplayCursor = false;
        // add a layer of stones around the board, to simplify algorithms
        mBoard = new int[boardSize + 2][boardSize + 2];
        mMarkup = new int[boardSize + 2][boardSize + 2];
        tempBoard = new int[boardSize + 2][boardSize + 2];
        mVariation = new int[boardSize + 2][boardSize + 2];
        mWhiteBoard = new int[boardSize + 2][boardSize + 2];
        mLabel = new String[boardSize + 2][boardSize + 2];
        mOnDoubleTapListener = new OnDoubleTapListener();
        mDoubleTapDetector = new GestureDetector(mContext, mOnDoubleTapListener);
        // Writes border on all four edge rows and columns, corners included, so that lookups at
        // x±1 and y±1 from any board point stay inside the array and read border there rather than
        // empty.
        for (int i = 0; i <= mBoardSize + 1; i++) {
            mBoard[i][0] = border;
            mBoard[0][i] = border;
            mBoard[mBoardSize + 1][i] = border;
            mBoard[i][mBoardSize + 1] = border;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        // mBoardSize / 2 is integer division, so rint has nothing left to round: 19 gives 9 + 1 =
        // 10, the center point, and an even size such as 8 gives 5.
        mCursorX = mCursorY = (int) Math.rint(mBoardSize / 2) + 1;
        setRandomWhiteStones();
    }
    
    /**
     * Empties the playing area and resets turn, counts, ko and pass state. The border ring and the
     * white stone variants stay as they were.
     */
    public void clearBoardState(){
		for (int i = 1; i <= mBoardSize; i++) {
			for (int j = 1; j <= mBoardSize; j++) {
				mBoard[i][j] = empty;
			}
		}
		clearMarkupState();
		clearVariationState();
		// With a handicap of 0 or 1 black moves first; with 2 or more white moves first.
		if (mHandicap == 0 || mHandicap == 1)
			mBlackToPlay = true;
		else
			mBlackToPlay = false;
		mBlackPrisoners = 0;
		mWhitePrisoners = 0;
		mBlackTerritories = 0;
		mWhiteTerritories = 0;
		isKo = false;
		justPassed = false;
		mGameOver = false;
		mDisplayPreviousMove = false;
	}
    
    /**
     * Clears symbols, territory and prisoner marks and labels on board points only; the border
     * ring keeps whatever it held.
     */
    public void clearMarkupState(){
    	for (int i = 1; i <= mBoardSize; i++) {
			for (int j = 1; j <= mBoardSize; j++){
				mMarkup[i][j] = empty;
                mLabel[i][j] = null;
			}
		}
	}
    
    public void clearVariationState(){
    	for (int i = 1; i <= mBoardSize; i++) {
			for (int j = 1; j <= mBoardSize; j++){
				mVariation[i][j] = empty;
			}
		}
	}

    /**
     * Fills every board point with an index in 0..mWhiteStoneDrawables-1, which onDraw maps to one
     * of the eight white stone drawables.
     */
    private void setRandomWhiteStones() {
        for (int i = 1; i <= mBoardSize; i++) {
            for (int j = 1; j <= mBoardSize; j++){
                mWhiteBoard[i][j] = mRand.nextInt(mWhiteStoneDrawables);  // param: no. of drawables
            }
        }
    }

    /**
     * The single-tap flags decide whether a single tap or a double tap acts in game, counting and
     * playback modes; the redraw applies a changed coordinate setting at once.
     */
    public void refreshSettings() {
        mSingleTapInGameMode = mSettings.getBoolean(Settings.KEY_SINGLE_TAP_IN_GAME_MODE, false);
        mSingleTapInPlaybackMode = mSettings.getBoolean(Settings.KEY_SINGLE_TAP_IN_PLAYBACK_MODE, true);
        mDisplayCoordinates = mSettings.getBoolean(Settings.KEY_BOARD_COORDINATES, false);
        invalidate();
    }
    
    /**
     * Only the cursor point is saved, on top of whatever the superclass saves.
     */
    @Override
    protected Parcelable onSaveInstanceState(){
    	Parcelable superState = super.onSaveInstanceState();
    	
    	GoBoardSavedState ss = new GoBoardSavedState(superState, mCursorX, mCursorY);
    	return ss;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state){
    	// The cast assumes the state came from onSaveInstanceState above; any other Parcelable
    	// type fails here with ClassCastException.
    	GoBoardSavedState ss = (GoBoardSavedState)state;
    	super.onRestoreInstanceState(ss.getSuperState());
    	mCursorX = ss.getSavedCursorX();
    	mCursorY = ss.getSavedCursorY();
    }

    // mViewSize here determines the footprint of the goBoardView on the screen
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The board uses the smaller side, so a non-square size still yields a square board
        // anchored at the top left.
        mViewSize = Math.min(w, h);
        // Integer division, so the floor has nothing to do: a 480 px view with 19 lines gives 25
        // px per square, and with coordinates the extra column gives 480 / 20 = 24.
        mSquareSize = (int) Math.floor(mViewSize / mBoardSize);
        mSquareSizeWC = (int) Math.floor(mViewSize / (mBoardSize + 1));
        Point displayRes = DisplayUtils.getDisplayResolution(mContext);
        int minRes = displayRes.x > displayRes.y ? displayRes.y : displayRes.x;
        // For 1080px wide screens, floor(minRes/401) = 2, and thus mLineWidth = 2
        mLineWidth = (int) Math.floor(minRes / 401);
        // The line width follows the screen's shorter side: 1080 px gives 2, 720 px gives 1, and
        // anything under 401 px gives 0, which is raised to 1 here.
        if (mLineWidth < 1)
        	mLineWidth = 1;
        // Centers the size-1 gaps of the grid and then backs off half a line width. For 480 px, 19
        // lines, 25 px squares and 2 px lines: (480 - 450) / 2 - 1 = 14, so the first line covers
        // pixels 14 to 16.
        mLineOffset = (int) Math.floor((mViewSize - (mBoardSize - 1) * mSquareSize) / 2) - (int) Math.floor(mLineWidth/2);
        // Uses size-2 gaps instead of size-1, which shifts the grid half a square right and down
        // from center and leaves room at top and left for coordinate labels. For 480 px, 19 lines
        // and 24 px squares: (480 - 408) / 2 - 1 = 35, where a centered grid would start at 23.
        mLineOffsetWC = (int) Math.floor((mViewSize - (mBoardSize - 2) * mSquareSizeWC) / 2) - (int) Math.floor(mLineWidth/2);
        // Stone cells start half a square before their grid line, so the cell of point x is
        // centered on line x-1. With offset 14 and 25 px squares: 14 - 12 = 2, so point 1 spans 2
        // to 27 around the line at 14 to 16.
        mStoneOffset = mLineOffset - (int) Math.floor(mSquareSize/2);
        mStoneOffsetWC = mLineOffsetWC - (int) Math.floor(mSquareSizeWC/2);
        // Text sizes depend on mSquareSize, so they must be recomputed whenever the squares
        // change.
        adjustTextSize();
                
        // Drawables are chosen based on the stone size, instead of the board size
        if (mSquareSize <= 16){
            // Tiers are picked by square size in pixels (up to 16, 26, 36, 56, 72, and larger).
            // Every tier loads the same set of drawables, so a drawable added to one tier must be
            // added to all of them, or it stays null at some sizes. Each tier gives the
            // translucent move cursors alpha 64 for black and 128 for white, out of 255.
            mBlackStone = mRes.getDrawable(R.drawable.black_stone_16);
            mWhiteStone = mRes.getDrawable(R.drawable.white_stone_16);
            mWhiteStone2 = mRes.getDrawable(R.drawable.white_stone_2_16);
            mWhiteStone3 = mRes.getDrawable(R.drawable.white_stone_3_16);
            mWhiteStone4 = mRes.getDrawable(R.drawable.white_stone_4_16);
            mWhiteStone5 = mRes.getDrawable(R.drawable.white_stone_5_16);
            mWhiteStone6 = mRes.getDrawable(R.drawable.white_stone_6_16);
            mWhiteStone7 = mRes.getDrawable(R.drawable.white_stone_7_16);
            mWhiteStone8 = mRes.getDrawable(R.drawable.white_stone_8_16);
            mBlackStoneCursor = mRes.getDrawable(R.drawable.black_stone_cursor_16);
                mBlackStoneCursor.setAlpha(64);
            mWhiteStoneCursor = mRes.getDrawable(R.drawable.white_stone_cursor_16);
                mWhiteStoneCursor.setAlpha(128);
            mBlackCursor = mRes.getDrawable(R.drawable.black_cursor_16);
            mWhiteCursor = mRes.getDrawable(R.drawable.white_cursor_16);
            mBlackCircle = mRes.getDrawable(R.drawable.black_circle_16);
            mWhiteCircle = mRes.getDrawable(R.drawable.white_circle_16);
            mBlackCross = mRes.getDrawable(R.drawable.black_cross_16);
            mWhiteCross = mRes.getDrawable(R.drawable.white_cross_16);
            mBlackSquare = mRes.getDrawable(R.drawable.black_square_16);
            mWhiteSquare = mRes.getDrawable(R.drawable.white_square_16);
            mBlackTriangle = mRes.getDrawable(R.drawable.black_triangle_16);
            mWhiteTriangle = mRes.getDrawable(R.drawable.white_triangle_16);
            mRedCircle = mRes.getDrawable(R.drawable.red_circle_16);
        }
        else if (mSquareSize <= 26){ 
            mBlackStone = mRes.getDrawable(R.drawable.black_stone_26);
            mWhiteStone = mRes.getDrawable(R.drawable.white_stone_26);
            mWhiteStone2 = mRes.getDrawable(R.drawable.white_stone_2_26);
            mWhiteStone3 = mRes.getDrawable(R.drawable.white_stone_3_26);
            mWhiteStone4 = mRes.getDrawable(R.drawable.white_stone_4_26);
            mWhiteStone5 = mRes.getDrawable(R.drawable.white_stone_5_26);
            mWhiteStone6 = mRes.getDrawable(R.drawable.white_stone_6_26);
            mWhiteStone7 = mRes.getDrawable(R.drawable.white_stone_7_26);
            mWhiteStone8 = mRes.getDrawable(R.drawable.white_stone_8_26);
            mBlackStoneCursor = mRes.getDrawable(R.drawable.black_stone_cursor_26);
            mBlackStoneCursor.setAlpha(64);
            mWhiteStoneCursor = mRes.getDrawable(R.drawable.white_stone_cursor_26);
            mWhiteStoneCursor.setAlpha(128);
            mBlackCursor = mRes.getDrawable(R.drawable.black_cursor_26);
            mWhiteCursor = mRes.getDrawable(R.drawable.white_cursor_26);
            mBlackCircle = mRes.getDrawable(R.drawable.black_circle_26);
            mWhiteCircle = mRes.getDrawable(R.drawable.white_circle_26);
            mBlackCross = mRes.getDrawable(R.drawable.black_cross_26);
            mWhiteCross = mRes.getDrawable(R.drawable.white_cross_26);
            mBlackSquare = mRes.getDrawable(R.drawable.black_square_26);
            mWhiteSquare = mRes.getDrawable(R.drawable.white_square_26);
            mBlackTriangle = mRes.getDrawable(R.drawable.black_triangle_26);
            mWhiteTriangle = mRes.getDrawable(R.drawable.white_triangle_26);
            mRedCircle = mRes.getDrawable(R.drawable.red_circle_26);
        }
        else if (mSquareSize <= 36){
            mBlackStone = mRes.getDrawable(R.drawable.black_stone_36);
            mWhiteStone = mRes.getDrawable(R.drawable.white_stone_36);
            mWhiteStone2 = mRes.getDrawable(R.drawable.white_stone_2_36);
            mWhiteStone3 = mRes.getDrawable(R.drawable.white_stone_3_36);
            mWhiteStone4 = mRes.getDrawable(R.drawable.white_stone_4_36);
            mWhiteStone5 = mRes.getDrawable(R.drawable.white_stone_5_36);
            mWhiteStone6 = mRes.getDrawable(R.drawable.white_stone_6_36);
            mWhiteStone7 = mRes.getDrawable(R.drawable.white_stone_7_36);
            mWhiteStone8 = mRes.getDrawable(R.drawable.white_stone_8_36);
            mBlackStoneCursor = mRes.getDrawable(R.drawable.black_stone_cursor_36);
            mBlackStoneCursor.setAlpha(64);
            mWhiteStoneCursor = mRes.getDrawable(R.drawable.white_stone_cursor_36);
            mWhiteStoneCursor.setAlpha(128);
            mBlackCursor = mRes.getDrawable(R.drawable.black_cursor_36);
            mWhiteCursor = mRes.getDrawable(R.drawable.white_cursor_36);
            mBlackCircle = mRes.getDrawable(R.drawable.black_circle_36);
            mWhiteCircle = mRes.getDrawable(R.drawable.white_circle_36);
            mBlackCross = mRes.getDrawable(R.drawable.black_cross_36);
            mWhiteCross = mRes.getDrawable(R.drawable.white_cross_36);
            mBlackSquare = mRes.getDrawable(R.drawable.black_square_36);
            mWhiteSquare = mRes.getDrawable(R.drawable.white_square_36);
            mBlackTriangle = mRes.getDrawable(R.drawable.black_triangle_36);
            mWhiteTriangle = mRes.getDrawable(R.drawable.white_triangle_36);
            mRedCircle = mRes.getDrawable(R.drawable.red_circle_36);
        }
        else if (mSquareSize <= 56){
            mBlackStone = mRes.getDrawable(R.drawable.black_stone_56);
            mWhiteStone = mRes.getDrawable(R.drawable.white_stone_56);
            mWhiteStone2 = mRes.getDrawable(R.drawable.white_stone_2_56);
            mWhiteStone3 = mRes.getDrawable(R.drawable.white_stone_3_56);
            mWhiteStone4 = mRes.getDrawable(R.drawable.white_stone_4_56);
            mWhiteStone5 = mRes.getDrawable(R.drawable.white_stone_5_56);
            mWhiteStone6 = mRes.getDrawable(R.drawable.white_stone_6_56);
            mWhiteStone7 = mRes.getDrawable(R.drawable.white_stone_7_56);
            mWhiteStone8 = mRes.getDrawable(R.drawable.white_stone_8_56);
            mBlackStoneCursor = mRes.getDrawable(R.drawable.black_stone_cursor_56);
            mBlackStoneCursor.setAlpha(64);
            mWhiteStoneCursor = mRes.getDrawable(R.drawable.white_stone_cursor_56);
            mWhiteStoneCursor.setAlpha(128);
            mBlackCursor = mRes.getDrawable(R.drawable.black_cursor_56);
            mWhiteCursor = mRes.getDrawable(R.drawable.white_cursor_56);
            mBlackCircle = mRes.getDrawable(R.drawable.black_circle_56);
            mWhiteCircle = mRes.getDrawable(R.drawable.white_circle_56);
            mBlackCross = mRes.getDrawable(R.drawable.black_cross_56);
            mWhiteCross = mRes.getDrawable(R.drawable.white_cross_56);
            mBlackSquare = mRes.getDrawable(R.drawable.black_square_56);
            mWhiteSquare = mRes.getDrawable(R.drawable.white_square_56);
            mBlackTriangle = mRes.getDrawable(R.drawable.black_triangle_56);
            mWhiteTriangle = mRes.getDrawable(R.drawable.white_triangle_56);
            mRedCircle = mRes.getDrawable(R.drawable.red_circle_56);
        }
        else if (mSquareSize <= 72){
            mBlackStone = mRes.getDrawable(R.drawable.black_stone_72);
            mWhiteStone = mRes.getDrawable(R.drawable.white_stone_72);
            mWhiteStone2 = mRes.getDrawable(R.drawable.white_stone_2_72);
            mWhiteStone3 = mRes.getDrawable(R.drawable.white_stone_3_72);
            mWhiteStone4 = mRes.getDrawable(R.drawable.white_stone_4_72);
            mWhiteStone5 = mRes.getDrawable(R.drawable.white_stone_5_72);
            mWhiteStone6 = mRes.getDrawable(R.drawable.white_stone_6_72);
            mWhiteStone7 = mRes.getDrawable(R.drawable.white_stone_7_72);
            mWhiteStone8 = mRes.getDrawable(R.drawable.white_stone_8_72);
            mBlackStoneCursor = mRes.getDrawable(R.drawable.black_stone_cursor_72);
            mBlackStoneCursor.setAlpha(64);
            mWhiteStoneCursor = mRes.getDrawable(R.drawable.white_stone_cursor_72);
            mWhiteStoneCursor.setAlpha(128);
            mBlackCursor = mRes.getDrawable(R.drawable.black_cursor_72);
            mWhiteCursor = mRes.getDrawable(R.drawable.white_cursor_72);
            mBlackCircle = mRes.getDrawable(R.drawable.black_circle_72);
            mWhiteCircle = mRes.getDrawable(R.drawable.white_circle_72);
            mBlackCross = mRes.getDrawable(R.drawable.black_cross_72);
            mWhiteCross = mRes.getDrawable(R.drawable.white_cross_72);
            mBlackSquare = mRes.getDrawable(R.drawable.black_square_72);
            mWhiteSquare = mRes.getDrawable(R.drawable.white_square_72);
            mBlackTriangle = mRes.getDrawable(R.drawable.black_triangle_72);
            mWhiteTriangle = mRes.getDrawable(R.drawable.white_triangle_72);
            mRedCircle = mRes.getDrawable(R.drawable.red_circle_72);
        }
        else{
            mBlackStone = mRes.getDrawable(R.drawable.black_stone_120);
            mWhiteStone = mRes.getDrawable(R.drawable.white_stone_120);
            mWhiteStone2 = mRes.getDrawable(R.drawable.white_stone_2_120);
            mWhiteStone3 = mRes.getDrawable(R.drawable.white_stone_3_120);
            mWhiteStone4 = mRes.getDrawable(R.drawable.white_stone_4_120);
            mWhiteStone5 = mRes.getDrawable(R.drawable.white_stone_5_120);
            mWhiteStone6 = mRes.getDrawable(R.drawable.white_stone_6_120);
            mWhiteStone7 = mRes.getDrawable(R.drawable.white_stone_7_120);
            mWhiteStone8 = mRes.getDrawable(R.drawable.white_stone_8_120);
            mBlackStoneCursor = mRes.getDrawable(R.drawable.black_stone_cursor_120);
            mBlackStoneCursor.setAlpha(64);
            mWhiteStoneCursor = mRes.getDrawable(R.drawable.white_stone_cursor_120);
            mWhiteStoneCursor.setAlpha(128);
            mBlackCursor = mRes.getDrawable(R.drawable.black_cursor_120);
            mWhiteCursor = mRes.getDrawable(R.drawable.white_cursor_120);
            mBlackCircle = mRes.getDrawable(R.drawable.black_circle_120);
            mWhiteCircle = mRes.getDrawable(R.drawable.white_circle_120);
            mBlackCross = mRes.getDrawable(R.drawable.black_cross_120);
            mWhiteCross = mRes.getDrawable(R.drawable.white_cross_120);
            mBlackSquare = mRes.getDrawable(R.drawable.black_square_120);
            mWhiteSquare = mRes.getDrawable(R.drawable.white_square_120);
            mBlackTriangle = mRes.getDrawable(R.drawable.black_triangle_120);
            mWhiteTriangle = mRes.getDrawable(R.drawable.white_triangle_120);
            mRedCircle = mRes.getDrawable(R.drawable.red_circle_120);
        }
        // Board texture tier chosen by the view size; onDraw stretches it over the whole board
        // square.
        if (mViewSize <= 240)
        	mBoardTexture = mRes.getDrawable(R.drawable.board_240);
        else if (mViewSize <= 320)
        	mBoardTexture = mRes.getDrawable(R.drawable.board_320);
        else if (mViewSize <= 480)
        	mBoardTexture = mRes.getDrawable(R.drawable.board_480);
        else if (mViewSize <= 600)
        	mBoardTexture = mRes.getDrawable(R.drawable.board_600);
        else if (mViewSize <= 752)
        	mBoardTexture = mRes.getDrawable(R.drawable.board_752);
        else
        	mBoardTexture = mRes.getDrawable(R.drawable.board_1128);
    }
    
    /**
     * Scales both text paints so that a two-digit number is 60 percent of a square tall. It
     * measures "99" at size 10 and scales linearly: if that is 7 px tall and squares are 25 px,
     * factor = 15 / 7 and the size becomes about 21.4. It uses mSquareSize even when coordinates
     * make the squares smaller.
     */
    void adjustTextSize() {
        float factor;
        Rect bounds = new Rect();
        
        mBlackTextPaint.setTextSize(10);
        mBlackTextPaint.setTextScaleX(1.0f);
        mBlackTextPaint.getTextBounds("99", 0, 2, bounds);
        int height = bounds.bottom - bounds.top;    // abstracts from the particular font used
        factor = ((float) mSquareSize) * 0.6f / (float) height;
        mBlackTextPaint.setTextSize(10*factor);
        mBlackTextPaint.setAntiAlias(true);
        
        mWhiteTextPaint.setTextSize(10*factor);
        mWhiteTextPaint.setAntiAlias(true);
        
        mBlackTextPaint.setColor(Color.BLACK);
        mWhiteTextPaint.setColor(Color.WHITE);
        mBlackTextPaint.setTextAlign(Paint.Align.CENTER);
        mWhiteTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports a square whose side is the smaller of the two spec sizes, ignoring the spec
        // modes.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > height) {
            width = height;
        }
        setMeasuredDimension(width, width);
    }

    /**
     * White's result is white territory plus black stones captured or marked dead; getBlackResult
     * mirrors it for black.
     */
    public int getWhiteResult() {
        return mWhiteTerritories + mBlackPrisoners;
    }
    public int getBlackResult() {
        return mBlackTerritories + mWhitePrisoners;
    }

    /**
     * Switching to counting marks territory at once. The counts are added to the current totals,
     * since tryToMarkTerritories skips points already marked but does not reset the counters.
     */
    public void setCountingMode() {
        mMode = COUNTING_MODE;
        mDisplayCursor = true;
        tryToMarkTerritories();
        invalidate();
    }
    
    public void setGameMode() {
    	mMode = GAME_MODE;
    	mDisplayCursor = true;
    }
    
    public void setPlaybackMode() {
    	mMode = PLAYBACK_MODE;
    	mDisplayCursor = false;
    }

    /**
     * Removes every opponent group next to (x, y) that has no liberty after neutralColor played
     * there, updates the ko state, and returns whether anything was taken. When exactly one group
     * was removed, the test below checks that the captured point's three other neighbours are the
     * mover's color or border, and that the played stone's three other neighbours are opponent or
     * border. Because the captured cells are now empty, passing the first test also means only one
     * stone was taken.
     */
    protected boolean takeSurroundingGroups(int x, int y, int neutralColor) {
        // The opponent is white when black played and black for any other neutralColor.
        int opponentColor = black;
        if (neutralColor == black)
            opponentColor = white;
        int way = 0;
        int counter = 0;
        // A group touching the new stone on two sides is removed at the first check, and the later
        // check finds empty, so counter counts distinct groups. way keeps the side of the last
        // removal, which only matters when counter is 1.
        if (mBoard[x][y + 1] == opponentColor) {
            if (removeGroupIfDead(x, y + 1)) {
                counter++;
                way = down;
            }
        }
        if (mBoard[x][y - 1] == opponentColor) {
            if (removeGroupIfDead(x, y - 1)) {
                counter++;
                way = up;
            }
        }
        if (mBoard[x + 1][y] == opponentColor) {
            if (removeGroupIfDead(x + 1, y)) {
                counter++;
                way = right;
            }
        }
        if (mBoard[x - 1][y] == opponentColor) {
            if (removeGroupIfDead(x - 1, y)) {
                counter++;
                way = left;
            }
        }
        if (counter == 1) {
            if (way == left) {
                // captured point surrounded by 'neutralColor' or border, played stone by 'opponentColor' or border
                if ((mBoard[x - 2][y] == neutralColor || mBoard[x - 2][y] == border)
                        && (mBoard[x - 1][y - 1] == neutralColor || mBoard[x - 1][y - 1] == border)
                        && (mBoard[x - 1][y + 1] == neutralColor || mBoard[x - 1][y + 1] == border)
                        && (mBoard[x][y - 1] == opponentColor || mBoard[x][y - 1] == border)
                        && (mBoard[x][y + 1] == opponentColor || mBoard[x][y + 1] == border)
                        && (mBoard[x + 1][y] == opponentColor || mBoard[x + 1][y] == border)) {
                    // Example: black plays (5,5) and takes a lone white stone at (4,5), so way is
                    // left. If (3,5), (4,4) and (4,6) are black or border and (5,4), (5,6) and
                    // (6,5) are white or border, then (4,5) becomes the point white may not play
                    // next.
                    xKo = x - 1;
                    yKo = y;
                    isKo = true;
                } else
                    isKo = false;
            } else if (way == right) {
                if ((mBoard[x + 2][y] == neutralColor || mBoard[x + 2][y] == border)
                        && (mBoard[x + 1][y - 1] == neutralColor || mBoard[x + 1][y - 1] == border)
                        && (mBoard[x + 1][y + 1] == neutralColor || mBoard[x + 1][y + 1] == border)
                        && (mBoard[x][y - 1] == opponentColor || mBoard[x][y - 1] == border)
                        && (mBoard[x][y + 1] == opponentColor || mBoard[x][y + 1] == border)
                        && (mBoard[x - 1][y] == opponentColor || mBoard[x - 1][y] == border)) {
                    xKo = x + 1;
                    yKo = y;
                    isKo = true;
                } else
                    isKo = false;
            } else if (way == up) {
                if ((mBoard[x][y - 2] == neutralColor || mBoard[x][y - 2] == border)
                        && (mBoard[x - 1][y - 1] == neutralColor || mBoard[x - 1][y - 1] == border)
                        && (mBoard[x + 1][y - 1] == neutralColor || mBoard[x + 1][y - 1] == border)
                        && (mBoard[x + 1][y] == opponentColor || mBoard[x + 1][y] == border)
                        && (mBoard[x - 1][y] == opponentColor || mBoard[x - 1][y] == border)
                        && (mBoard[x][y + 1] == opponentColor || mBoard[x][y + 1] == border)) {
                    xKo = x;
                    yKo = y - 1;
                    isKo = true;
                } else
                    isKo = false;
            } else if (way == down) {
                if ((mBoard[x][y + 2] == neutralColor || mBoard[x][y + 2] == border)
                        && (mBoard[x - 1][y + 1] == neutralColor || mBoard[x - 1][y + 1] == border)
                        && (mBoard[x + 1][y + 1] == neutralColor || mBoard[x + 1][y + 1] == border)
                        && (mBoard[x + 1][y] == opponentColor || mBoard[x + 1][y] == border)
                        && (mBoard[x - 1][y] == opponentColor || mBoard[x - 1][y] == border)
                        && (mBoard[x][y - 1] == opponentColor || mBoard[x][y - 1] == border)) {
                    xKo = x;
                    yKo = y + 1;
                    isKo = true;
                } else
                    isKo = false;
            }
        } else if (counter > 1)
            isKo = false;
        // When counter is 0, isKo is left alone here, and playMove clears it after confirming the
        // move is not suicide.
        if (counter >= 1)
            return true;
        else
            return false;
    }

    // (x, y) is a point on this group (with the same color as (x, y))
    boolean groupHasLiberty(int x, int y) {
        // initializing the board indicating which stones must be removed in case the group has no liberty
        for (int i = 0; i <= mBoardSize + 1; i++) {
            // Resetting the whole grid, border ring included, matters because removeGroup later
            // treats every alreadyChecked cell as part of the group.
            for (int j = 0; j <= mBoardSize + 1; j++) {
                tempBoard[i][j] = empty;
            }
        }
        // testing for liberty on the group of (x, y)
        int neutralColor = mBoard[x][y];   // we will only test group with 'color' (== of original (x, y))
        // Iterative depth-first flood over the group using two parallel stacks. Each peek of a
        // group cell advances its tempBoard state by one step and pushes the next neighbour; a
        // cell reached again while in progress continues its own sequence, so each cell pushes
        // each neighbour at most once and the loop ends. Opponent and border cells are simply
        // popped. If the fill finishes without meeting an empty point, every cell of the group is
        // left alreadyChecked.
        Stack<Integer> xStack = new Stack<Integer>();
        Stack<Integer> yStack = new Stack<Integer>();
        xStack.push(x);
        yStack.push(y);
        while (!xStack.empty()) {
            int tempX = xStack.peek();
            int tempY = yStack.peek();
            int currentColor = mBoard[tempX][tempY];
            int currentKey = tempBoard[tempX][tempY];
            // Returns at the first empty cell reached, leaving tempBoard partly marked; callers
            // read tempBoard only after a false result.
            if (currentColor == empty) {
                return true;
            } else if (currentColor == neutralColor) {
                if (currentKey == empty) {
                    tempBoard[tempX][tempY] = up;
                    xStack.push(tempX + 1);
                    yStack.push(tempY);
                } else if (currentKey == up) {
                    tempBoard[tempX][tempY] = down;
                    xStack.push(tempX - 1);
                    yStack.push(tempY);
                } else if (currentKey == down) {
                    tempBoard[tempX][tempY] = left;
                    xStack.push(tempX);
                    yStack.push(tempY - 1);
                } else if (currentKey == left) {
                    xStack.push(tempX);
                    yStack.push(tempY + 1);
                    tempBoard[tempX][tempY] = alreadyChecked;
                } else {
                    xStack.pop();
                    yStack.pop();
                }
            } else {
                xStack.pop();
                yStack.pop();
            }
        }
        return false;
    }

    /**
     * Must run right after groupHasLiberty returned false for a cell of the same group, because it
     * clears every cell that tempBoard marks alreadyChecked. Each removed stone adds one prisoner
     * of its own color, and the capturing side's listener then receives the new total. For
     * example, taking 3 white stones raises mWhitePrisoners by 3, and black's listener receives
     * that total.
     */
    protected void removeGroup(int x, int y) {
        int neutralColor = mBoard[x][y];
        for (int i = 0; i <= mBoardSize + 1; i++) {
            for (int j = 0; j <= mBoardSize + 1; j++) {
                if (tempBoard[i][j] == alreadyChecked) {
                    mBoard[i][j] = empty;
                    if (neutralColor == white)
                        mWhitePrisoners++;
                    else if (neutralColor == black)
                        mBlackPrisoners++;
                }
            }
        }
        if (neutralColor == white)
            if (mOnNewBlackScoreListener != null)
                mOnNewBlackScoreListener.newBlackScore(mWhitePrisoners);
        if (neutralColor == black)
            if (mOnNewWhiteScoreListener != null)
                mOnNewWhiteScoreListener.newWhiteScore(mBlackPrisoners);
    }

    /**
     * Returns true when the group at (x, y) had no liberty and has been removed and counted.
     */
    protected boolean removeGroupIfDead(int x, int y) {
        if (!groupHasLiberty(x, y)) {
            removeGroup(x, y);
            return true;
        }
        return false;
    }

    /**
     * Central move routine. For an off-board point or a rejected move it returns false and leaves
     * the position, turn and counts as they were. With fromSGF true, occupancy and ko are not
     * checked, and a suicide is carried out by removing the mover's own group as prisoners instead
     * of being refused.
     */
    private boolean playMove(int x, int y, int color, boolean notifyListener, boolean fromSGF) {
    	if (!(x <= mBoardSize && x >= 1 && y <= mBoardSize && y >= 1))
    		return false;
        if (!fromSGF) {
	        if (mBoard[x][y] == black || mBoard[x][y] == white)
	            return false;
	        if (isKo && x == xKo && y == yKo) {
	            return false;
	        }
        }
        // The stone is placed before the capture test so that liberty counts see it, and captures
        // run before the suicide check, so a move that captures is never treated as suicide.
        mBoard[x][y] = color;
        if (takeSurroundingGroups(x, y, color)) {
            // isKo is updated by takeSurroundingGroups
        } else {
            // A non-SGF suicide is undone by emptying the point again; takeSurroundingGroups
            // removed nothing, so counts and ko are unchanged.
            if (!groupHasLiberty(x, y)) {
                if (!fromSGF) {
                    mBoard[x][y] = empty;
                    return false;
                }
                removeGroup(x, y);
            }
            isKo = false;
        }
        mDisplayPreviousMove = true;
        mLatestMoveX = x;
        mLatestMoveY = y;
        justPassed = false;
        // The turn goes to the color opposite the stone just played rather than being toggled, so
        // two SGF moves by the same color still leave the right side to move.
        if (color == white)
            mBlackToPlay = true;
        else
            mBlackToPlay = false;
        if (notifyListener && mOnPlayerMoveListener != null)
            mOnPlayerMoveListener.onPlayerMove(x, y, color);
        return true;
    }
    
    // default, takes care of noting the move
    public boolean playMoveAndStoreInDB() {
        // Plays the cursor point for the side to move and notifies the move listener; returns
        // false when the move is illegal.
        return playMove(mCursorX, mCursorY, colorOfNextMove(), true, false);
    }
    
    /**
     * Used for replaying recorded moves: no listener call, no occupancy or ko check, and suicide
     * allowed.
     */
    public boolean SGFplayMove(int x, int y, int color){
    	return playMove(x, y, color, false, true);
    }

    /**
     * Marks every empty region bounded by stones of a single color as that color's territory. For
     * each empty point not yet visited or marked, markPotentialTerritory floods the region into
     * zone cells, and then markTerritory converts them or markZoneAsChecked retires them. Regions
     * touching both colors, or only the edge, stay unmarked. Both score listeners then receive
     * prisoners plus territory.
     */
    protected void tryToMarkTerritories() {
        setTemporaryBoard(empty);
        for (int i = 0; i <= mBoardSize + 1; i++) {
            for (int j = 0; j <= mBoardSize + 1; j++) {
                // Both fields are reset for every starting point, because markPotentialTerritory
                // only updates them as it meets boundary cells.
                mBorderColor = empty;
                mOnlyOneBorderColor = false;
                int currentKey = mMarkup[i][j];
                if (mBoard[i][j] == empty && tempBoard[i][j] != alreadyChecked && currentKey != blackTerritory
                        && currentKey != whiteTerritory) {
                    markPotentialTerritory(i, j);
                    if (mOnlyOneBorderColor) {
                        if (mBorderColor == black) { 
                            markTerritory(blackTerritory);
                        }
                        else {
                            markTerritory(whiteTerritory);
                        }
                    } else
                        this.markZoneAsChecked();
                }
            }
        }
        if (mOnNewWhiteScoreListener != null)
            mOnNewWhiteScoreListener.newWhiteScore(mBlackPrisoners + mWhiteTerritories);
        if (mOnNewBlackScoreListener != null)
            mOnNewBlackScoreListener.newBlackScore(mWhitePrisoners + mBlackTerritories);
    }

    // check from a specific point whether the 'empty' points lead to a single border color
    // if so, mBorderColor holds it and mOnlyOneBorderColor is set
    protected void markPotentialTerritory(int x, int y) {
        // Floods empty, unmarked points with the same state sequence as groupHasLiberty and
        // finishes each one as zone. Every other cell reached, whether stone, border or marked
        // territory, is a boundary and is popped without a mark. The first black or white boundary
        // sets the color, and a later one of the other color clears mOnlyOneBorderColor for good.
        // A region touching only black stones and the edge ends with black and true; one touching
        // white and then black ends false.
        Stack<Integer> xStack = new Stack<Integer>();
        Stack<Integer> yStack = new Stack<Integer>();
        int borderColor, currentKey, key;
        xStack.push(x);
        yStack.push(y);
        while (!xStack.empty()) {
            x = xStack.peek();
            y = yStack.peek();
            borderColor = mBorderColor;
            int currentColor = mBoard[x][y];
            currentKey = tempBoard[x][y];
            key = mMarkup[x][y];
            // if current point is empty and not already marked as territory
            if (currentColor == empty && key != blackTerritory && key != whiteTerritory) {
                if (currentKey == empty) {
                    tempBoard[x][y] = up;
                    xStack.push(x + 1);
                    yStack.push(y);
                } else if (currentKey == up) {
                    tempBoard[x][y] = down;
                    xStack.push(x - 1);
                    yStack.push(y);
                } else if (currentKey == down) {
                    tempBoard[x][y] = left;
                    xStack.push(x);
                    yStack.push(y - 1);
                } else if (currentKey == left) {
                    xStack.push(x);
                    yStack.push(y + 1);
                    tempBoard[x][y] = zone;
                } else {
                    xStack.pop();
                    yStack.pop();
                }
            } else {
                if (borderColor == empty) {
                    if (currentColor == white) {
                        mOnlyOneBorderColor = true;
                        mBorderColor = white;
                    }
                    else if (currentColor == black) {
                        mOnlyOneBorderColor = true;
                        mBorderColor = black;
                    }
                } else {
                    if ((currentColor == white && borderColor == black)
                            || (currentColor == black && borderColor == white))
                        mOnlyOneBorderColor = false;
                }
                xStack.pop();
                yStack.pop();
            }

        }
    }

    /**
     * Turns this fill's zone cells into the given territory mark and counts each one; setting them
     * alreadyChecked makes the outer loop skip the rest of the region.
     */
    protected void markTerritory(int mark) {
        for (int i = 0; i <= mBoardSize + 1; i++) {
            for (int j = 0; j <= mBoardSize + 1; j++) {
                if (tempBoard[i][j] == zone) {
                    tempBoard[i][j] = alreadyChecked;
                    mMarkup[i][j] = mark;
                    if (mark == blackTerritory)
                        mBlackTerritories++;
                    else if (mark == whiteTerritory)
                        mWhiteTerritories++;
                }
            }
        }
    }
    /**
     * Retires a region with no single owner so the outer loop does not flood it again from another
     * of its points.
     */
    protected void markZoneAsChecked() {
        for (int i = 0; i <= mBoardSize + 1; i++) {
            for (int j = 0; j <= mBoardSize + 1; j++) {
                if (tempBoard[i][j] == zone) {
                    tempBoard[i][j] = alreadyChecked;   // make sure this number is 'unique' among game constants
                }
            }
        }
    }

    protected void setTemporaryBoard(int value) {
        for (int i = 0; i <= mBoardSize + 1; i++) {
            for (int j = 0; j <= mBoardSize + 1; j++) {
                tempBoard[i][j] = value;
            }
        }
    }

    /**
     * Marks the stone at (x, y) dead together with everything reachable from it without crossing
     * the edge or a live stone of the other color. Stones of its color get prisonerMark and count
     * as one prisoner plus one territory point for the other side. Empty points become the other
     * side's territory, or are switched over if they were this color's territory. Stones of the
     * other color already marked dead are revived and their counts taken back. Both scores are
     * reported at the end.
     */
    protected void markTerritoryManually(int x, int y) {
        // (x, y) is not an empty point nor a territory point
        int neutralColor = mBoard[x][y];
        if (neutralColor != white && neutralColor != black) // (x, y) must be a stone on the goban to function correctly
            return;
        setTemporaryBoard(empty);
        Stack<Integer> xStack = new Stack<Integer>();
        Stack<Integer> yStack = new Stack<Integer>();
        xStack.push(x);
        yStack.push(y);
        int oppColor = neutralColor == white ? black : white;

        while (!xStack.empty()) {
        	x = xStack.peek();
            y = yStack.peek();
            int currentColor = mBoard[x][y];
            int currentKey = tempBoard[x][y];
            int key = mMarkup[x][y];
            // The order matters: visited cells first, then border, then live stones of the other
            // color, which stop the walk without being changed; a stone of the other color
            // carrying prisonerMark fails that test and is walked through.
            if (currentKey == alreadyChecked) {
                xStack.pop();
                yStack.pop();
            } else if (currentColor == border) {
                tempBoard[x][y] = alreadyChecked;
                xStack.pop();
                yStack.pop();
            } else if (currentColor == oppColor && key != prisonerMark && (currentKey == empty)) {
                tempBoard[x][y] = alreadyChecked;
                xStack.pop();
                yStack.pop();
            } else if (currentKey == empty) {
                // Marks and counts change only on a cell's first visit, while its state is still
                // empty; later peeks only advance which neighbour it pushes.
                if (currentColor == empty) {
                    if (key == empty) {
                        if (neutralColor == white) {
                            mMarkup[x][y] = blackTerritory;
                            mBlackTerritories++;
                        } else {
                            mMarkup[x][y] = whiteTerritory;
                            mWhiteTerritories++;
                        }
                    }
                    else if (key == whiteTerritory && neutralColor == white) {
                        mMarkup[x][y] = blackTerritory;
                        mWhiteTerritories--;
                        mBlackTerritories++;
                    }
                    else if (key == blackTerritory && neutralColor == black) {
                        mMarkup[x][y] = whiteTerritory;
                        mBlackTerritories--;
                        mWhiteTerritories++;
                    }
                } else if (currentColor == neutralColor) {
                    // Example: marking a two-stone white group that sits in a region with three
                    // unmarked empty points raises mWhitePrisoners by 2 and mBlackTerritories by
                    // 5.
                    if (neutralColor == white) {
                        mMarkup[x][y] = prisonerMark;
                        mBlackTerritories++;
                        mWhitePrisoners++;
                    } else {    // black
                        mMarkup[x][y] = prisonerMark;
                        mWhiteTerritories++;
                        mBlackPrisoners++;
                    }
                } else if (key == prisonerMark) { // oppColor prisoner
                    mMarkup[x][y] = empty;
                    if (neutralColor == white) {
                        mWhiteTerritories--;
                        mBlackPrisoners--;
                    } else {
                        mBlackTerritories--;
                        mWhitePrisoners--;
                    }
                }
                tempBoard[x][y] = up;
                xStack.push(x + 1);
                yStack.push(y);
            } else if (currentKey == up) {
                tempBoard[x][y] = down;
                xStack.push(x - 1);
                yStack.push(y);
            } else if (currentKey == down) {
                tempBoard[x][y] = left;
                xStack.push(x);
                yStack.push(y - 1);
            } else if (currentKey == left) {
            	xStack.push(x);
                yStack.push(y + 1);
                tempBoard[x][y] = alreadyChecked;
            }
        }
        if (mOnNewWhiteScoreListener != null)
            mOnNewWhiteScoreListener.newWhiteScore(mBlackPrisoners + mWhiteTerritories);
        if (mOnNewBlackScoreListener != null)
            mOnNewBlackScoreListener.newBlackScore(mWhitePrisoners + mBlackTerritories);
    }

    /**
     * Reverses markTerritoryManually from the stone at (x, y), walking everything reachable
     * without crossing the edge or any stone of the other color, marked or not. Every stone of
     * this color reached loses its mark and takes back one prisoner and one territory point from
     * the other side. Empty points marked as the other side's territory are cleared. Both scores
     * are reported at the end.
     */
    protected void unmarkTerritoryManually(int x, int y) {
        int neutralColor = mBoard[x][y];
        setTemporaryBoard(empty);
        Stack<Integer> xStack = new Stack<Integer>();
        Stack<Integer> yStack = new Stack<Integer>();
        xStack.push(x);
        yStack.push(y);
        int oppColor = white;
        if (neutralColor == white)
            oppColor = black;
        while (!xStack.empty()) {
        	x = xStack.peek();
            y = yStack.peek();
            int currentColor = mBoard[x][y];
            int currentKey = tempBoard[x][y];
            int key = mMarkup[x][y];
            if (currentKey == alreadyChecked) {
                xStack.pop();
                yStack.pop();
            } else if (currentColor == oppColor || currentColor == border) {
                tempBoard[x][y] = alreadyChecked;
                xStack.pop();
                yStack.pop();
            } else if (currentKey == empty) {
                if (currentColor == neutralColor) {
                    mMarkup[x][y] = empty;
                    if (neutralColor == white) {
                        mBlackTerritories--;
                        mWhitePrisoners--;
                    } else {
                        mMarkup[x][y] = empty;
                        mWhiteTerritories--;
                        mBlackPrisoners--;
                    }
                } else if (key == whiteTerritory && neutralColor == black) {
                    mMarkup[x][y] = empty;
                    mWhiteTerritories--;
                } else if (key == blackTerritory && neutralColor == white) {
                    mMarkup[x][y] = empty;
                    mBlackTerritories--;
                }
                tempBoard[x][y] = up;
                xStack.push(x + 1);
                yStack.push(y);
            } else if (currentKey == up) {
                tempBoard[x][y] = down;
                xStack.push(x - 1);
                yStack.push(y);
            } else if (currentKey == down) {
                tempBoard[x][y] = left;
                xStack.push(x);
                yStack.push(y - 1);
            } else if (currentKey == left) {
                xStack.push(x);
                yStack.push(y + 1);
                tempBoard[x][y] = alreadyChecked;
            }
        }
        if (mOnNewWhiteScoreListener != null)
            mOnNewWhiteScoreListener.newWhiteScore(mBlackPrisoners + mWhiteTerritories);
        if (mOnNewBlackScoreListener != null)
            mOnNewBlackScoreListener.newBlackScore(mWhitePrisoners + mBlackTerritories);
    }

    /**
     * Draws, in order: texture, grid, star points, coordinates, stones, labels or symbols,
     * variation circles, cursor and the latest-move circle, with each layer painted over the
     * earlier ones. The WC layout values are used throughout when coordinates are shown.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The texture is stretched to mViewSize, the board square, not to the full view bounds.
        mBoardTexture.setBounds(0, 0, mViewSize, mViewSize);
        mBoardTexture.draw(canvas);
        int bSize = mBoardSize;
        int lnWidth = mLineWidth;
        // play with copies
        int sqrSize = mSquareSize;
        int lnOffs = mLineOffset;
        int stnOffs = mStoneOffset;
        if (mDisplayCoordinates) {
        	sqrSize = mSquareSizeWC;
        	lnOffs = mLineOffsetWC;
        	stnOffs = mStoneOffsetWC;
        }
        // Each line is a filled rectangle lnWidth thick, and line i pairs with board point i+1.
        // With 25 px squares and offset 14, the last of 19 lines starts at 18 * 25 + 14 = 464.
        for (int i = 0; i < bSize; i++) {
        	// draw all grid lines
        	canvas.drawRect(lnOffs, i*sqrSize+lnOffs, (bSize-1)*sqrSize+lnOffs+lnWidth, i*sqrSize+lnOffs+lnWidth, mLinePaint);
            canvas.drawRect(i*sqrSize+lnOffs, lnOffs, i*sqrSize+lnOffs+lnWidth, (bSize-1)*sqrSize+lnOffs+lnWidth, mLinePaint);
        }
        // draw the star points on the board
        if ((bSize == 9) || (bSize == 13) || (bSize == 19)) {
        	// Star points are drawn only for 9, 13 and 19 line boards.
        	drawIndicationPoints(canvas);
        }
        if (mDisplayCoordinates) {
        	drawBoardCoordinates(canvas);
        }

        // stones
        for (int x = 1; x <= bSize; x++) {
            // Point (x, y) is drawn into the cell from (x-1) * sqrSize + stnOffs to x * sqrSize +
            // stnOffs on each axis, one square wide and centered on its grid line. A white stone's
            // drawable follows its point's variant index, and any index past white7 uses the
            // eighth drawable.
            for (int y = 1; y <= bSize; y++) {
                if (mBoard[x][y] == black) {
                    mBlackStone.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                            x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                    mBlackStone.draw(canvas);
                } else if (mBoard[x][y] == white) {
                    if (mWhiteBoard[x][y] == white1) {
                        mWhiteStone.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone.draw(canvas);
                    } else if (mWhiteBoard[x][y] == white2) {
                        mWhiteStone2.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone2.draw(canvas);
                    } else if (mWhiteBoard[x][y] == white3) {
                        mWhiteStone3.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone3.draw(canvas);
                    } else if (mWhiteBoard[x][y] == white4) {
                        mWhiteStone4.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone4.draw(canvas);
                    } else if (mWhiteBoard[x][y] == white5) {
                        mWhiteStone5.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone5.draw(canvas);
                    } else if (mWhiteBoard[x][y] == white6) {
                        mWhiteStone6.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone6.draw(canvas);
                    } else if (mWhiteBoard[x][y] == white7) {
                        mWhiteStone7.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone7.draw(canvas);
                    } else {
                        mWhiteStone8.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mWhiteStone8.draw(canvas);
                    }
                }
            }
        }
        // Each point gets at most one symbol: a label wins over any mMarkup value, and the chain
        // below takes the first match. Symbols are white on black stones and black elsewhere;
        // prisonerMark shares the cross drawing, and territory points get a cross in the owner's
        // color.
        for (int x = 1; x <= bSize; x++) {
            for (int y = 1; y <= bSize; y++) {
            	if (mLabel[x][y] != null) {    // avoid error
                    String labelStr = mLabel[x][y];
                	int charCount = labelStr.length();
                	// Only the first two characters are drawn, centered across the cell with the
                	// baseline a quarter square above the cell's bottom edge.
                	if (charCount > 2) {
                		charCount = 2;  // Text was to large otherwise
                	}
                	if (mBoard[x][y] == black) {
                		canvas.drawText(labelStr, 0, charCount, (x-0.5f)*sqrSize+stnOffs, (y-0.25f)*sqrSize+stnOffs, mWhiteTextPaint);
                	}
                	else{
                		canvas.drawText(labelStr, 0, charCount, (x-0.5f)*sqrSize+stnOffs, (y-0.25f)*sqrSize+stnOffs, mBlackTextPaint);
                	}
            	} 
            	else if (mMarkup[x][y] == circle) {
            		if (mBoard[x][y] == black) {
            			mWhiteCircle.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
            			mWhiteCircle.draw(canvas);
            		}
            		else {	// white stone or empty point
            			mBlackCircle.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
            			mBlackCircle.draw(canvas);	
                    }
                }
                else if (mMarkup[x][y] == cross || mMarkup[x][y] == prisonerMark) {	
                	if (mBoard[x][y] == black) {
                		mWhiteCross.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                		mWhiteCross.draw(canvas);
                	}
                	else {	// white stone or empty point
                		mBlackCross.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mBlackCross.draw(canvas);	
                   }
                }
                else if (mMarkup[x][y] == square) {	
                	if (mBoard[x][y] == black) {
                		mWhiteSquare.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                		mWhiteSquare.draw(canvas);
                	}
                	else {	// white stone or empty point
                		mBlackSquare.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mBlackSquare.draw(canvas);	
                   }
                }
                else if (mMarkup[x][y] == triangle) {	
                	if (mBoard[x][y] == black) {
                		mWhiteTriangle.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                		mWhiteTriangle.draw(canvas);
                	}
                	else {	// white stone or empty point
                		mBlackTriangle.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                        mBlackTriangle.draw(canvas);	
                   }
                }
                else if (mMarkup[x][y] == blackTerritory) {
                	mBlackCross.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                            x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                    mBlackCross.draw(canvas);
                }
                else if (mMarkup[x][y] == whiteTerritory) {
                	mWhiteCross.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                            x*sqrSize+stnOffs, y*sqrSize+stnOffs);
                    mWhiteCross.draw(canvas);
                }
            }
        }
        // Variation circles are drawn after the symbols, so they sit on top of them.
        for (int x = 1; x <= bSize; x++) {
        	for (int y = 1; y <= bSize; y++) {
        		if(mVariation[x][y] == circle){
        			if (mBoard[x][y] == black) {
            			mWhiteCircle.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
            			mWhiteCircle.draw(canvas);
            		}
            		else {
            			mBlackCircle.setBounds((x-1)*sqrSize+stnOffs, (y-1)*sqrSize+stnOffs,
                                x*sqrSize+stnOffs, y*sqrSize+stnOffs);
            			mBlackCircle.draw(canvas);	
                    }
        		}
        	}
        }
        // Over a stone the cursor is an outline that contrasts with it. On an empty point, game
        // mode shows a translucent stone for the side to move, playback shows a black outline, and
        // counting and editing modes show nothing.
        if (mDisplayCursor) {
            if (mBoard[mCursorX][mCursorY] != empty) {
	        	if (mBoard[mCursorX][mCursorY] == black || mBoard[mCursorX][mCursorY] == blackTerritory) {
	                mWhiteCursor.setBounds((mCursorX-1)*sqrSize+stnOffs, (mCursorY-1)*sqrSize+stnOffs,
	                        mCursorX*sqrSize+stnOffs, mCursorY*sqrSize+stnOffs);
	                mWhiteCursor.draw(canvas);
	            } else {
	                mBlackCursor.setBounds((mCursorX-1)*sqrSize+stnOffs, (mCursorY-1)*sqrSize+stnOffs,
	                        mCursorX*sqrSize+stnOffs, mCursorY*sqrSize+stnOffs);
	                mBlackCursor.draw(canvas);
	            }
        	} else if (mMode == GAME_MODE && mBlackToPlay) {
				mBlackStoneCursor.setBounds((mCursorX - 1) * sqrSize + stnOffs,
						(mCursorY - 1) * sqrSize + stnOffs, mCursorX
								* sqrSize + stnOffs, mCursorY * sqrSize
								+ stnOffs);
				mBlackStoneCursor.draw(canvas);

            } else if (mMode == GAME_MODE){
                mWhiteStoneCursor.setBounds((mCursorX-1)*sqrSize+stnOffs, (mCursorY-1)*sqrSize+stnOffs,
                        mCursorX*sqrSize+stnOffs, mCursorY*sqrSize+stnOffs);
                mWhiteStoneCursor.draw(canvas);
            } else if (mMode == PLAYBACK_MODE){
            	mBlackCursor.setBounds((mCursorX-1)*sqrSize+stnOffs, (mCursorY-1)*sqrSize+stnOffs,
                        mCursorX*sqrSize+stnOffs, mCursorY*sqrSize+stnOffs);
                mBlackCursor.draw(canvas);
            }
        }
        // mark the latest move, unless the cursor is displayed on it
        if (mDisplayPreviousMove
                && (mMode == GAME_MODE || mMode == PLAYBACK_MODE)
                && !(mLatestMoveX == mCursorX && mLatestMoveY == mCursorY && mDisplayCursor)
                ) {
            // The latest-move circle appears only in game and playback modes, and is skipped when
            // the visible cursor is on the same point.
            mRedCircle.setBounds((mLatestMoveX - 1)*sqrSize+stnOffs, (mLatestMoveY - 1)*sqrSize+stnOffs,
                    mLatestMoveX*sqrSize+stnOffs, (mLatestMoveY)*sqrSize+stnOffs);
            mRedCircle.draw(canvas);
        }
    }
    
    /**
     * Column letters skip I, and row numbers count down from the top, so the top row of a 19 line
     * board reads 19. Numbers are centered half a square left of the first column and letters sit
     * a quarter square above the first row, inside the margin that the WC offset leaves.
     */
    private void drawBoardCoordinates(Canvas canvas) {
    	int sqrSize = mSquareSizeWC;
    	int stnOffs = mStoneOffsetWC;
    	int boardSize = mBoardSize;
    	String[] horizontalCoords = {"A","B","C","D","E","F","G","H","J","K","L","M","N","O","P","Q","R","S","T"};
        for (int i = 1; i <= boardSize; i++) {
			// For i = 1, the top row, this gives boardSize.
			String verticalCoords = Integer.toString(boardSize-i+1);
			canvas.drawText(verticalCoords, stnOffs - sqrSize*0.5f, (i-0.23f)*sqrSize+stnOffs, mBlackTextPaint);
			canvas.drawText(horizontalCoords[i-1],  (i-0.5f)*sqrSize+stnOffs, stnOffs - sqrSize*0.25f, mBlackTextPaint);
		}
	}

	/**
	 * ipOffs is the zero-based line index of the star points from each edge: 2 on 9 lines and 3
	 * otherwise. Four corner points and the center are always drawn, and 13 and 19 add four side
	 * points. On 19 lines the points fall on indices 3, 9 and 15.
	 */
	private void drawIndicationPoints(Canvas canvas) {
		int bSize = mBoardSize;
		int sqrSize = mSquareSize;
    	int stnOffs = mStoneOffset;
    	if (mDisplayCoordinates) {
    		sqrSize = mSquareSizeWC;
        	stnOffs = mStoneOffsetWC;
    	}
    	int ipOffs;
    	if (bSize == 9) {
    		ipOffs = 2;
    	}
    	else {
    		ipOffs = 3;
    	}
    	mIndicationPoint.setBounds(ipOffs*sqrSize+stnOffs, ipOffs*sqrSize+stnOffs, (ipOffs+1)*sqrSize+ stnOffs, (ipOffs+1)*sqrSize+stnOffs);
        mIndicationPoint.draw(canvas);
    	mIndicationPoint.setBounds(ipOffs*sqrSize+stnOffs, (bSize-ipOffs-1)*sqrSize+stnOffs, (ipOffs+1)*sqrSize+ stnOffs, (bSize-ipOffs)*sqrSize+stnOffs);
        mIndicationPoint.draw(canvas);
    	mIndicationPoint.setBounds((bSize-ipOffs-1)*sqrSize+stnOffs, ipOffs*sqrSize+stnOffs, (bSize-ipOffs)*sqrSize+ stnOffs, (ipOffs+1)*sqrSize+stnOffs);
        mIndicationPoint.draw(canvas);
        mIndicationPoint.setBounds((bSize-ipOffs-1)*sqrSize+stnOffs, (bSize-ipOffs-1)*sqrSize+stnOffs, (bSize-ipOffs)*sqrSize+ stnOffs, (bSize-ipOffs)*sqrSize+stnOffs);
        mIndicationPoint.draw(canvas);
    	// Integer division happens before rint: 19 gives 9, 13 gives 6 and 9 gives 4.
    	int middle = (int) Math.rint((bSize-1)/2);
    	mIndicationPoint.setBounds(middle*sqrSize+stnOffs, middle*sqrSize+stnOffs, (middle+1)*sqrSize+ stnOffs, (middle+1)*sqrSize+stnOffs);
        mIndicationPoint.draw(canvas);
    	if ((bSize == 19) || (bSize == 13)) {
        	mIndicationPoint.setBounds(ipOffs*sqrSize+stnOffs, middle*sqrSize+stnOffs, (ipOffs+1)*sqrSize+ stnOffs, (middle+1)*sqrSize+stnOffs);
            mIndicationPoint.draw(canvas);
            mIndicationPoint.setBounds((bSize-ipOffs-1)*sqrSize+stnOffs, middle*sqrSize+stnOffs, (bSize-ipOffs)*sqrSize+ stnOffs, (middle+1)*sqrSize+stnOffs);
            mIndicationPoint.draw(canvas);
            mIndicationPoint.setBounds(middle*sqrSize+stnOffs, ipOffs*sqrSize+stnOffs, (middle+1)*sqrSize+ stnOffs, (ipOffs+1)*sqrSize+stnOffs);
            mIndicationPoint.draw(canvas);
            mIndicationPoint.setBounds(middle*sqrSize+stnOffs, (bSize-ipOffs-1)*sqrSize+stnOffs, (middle+1)*sqrSize+ stnOffs, (bSize-ipOffs)*sqrSize+stnOffs);
            mIndicationPoint.draw(canvas);
        }
	}

	/**
	 * Moves the cursor to the touched point; on finger lift it plays a move, jumps in playback or
	 * toggles dead stones, depending on mode and the single-tap settings. Touches outside the
	 * board return false and leave the cursor where it was.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (!isFocused()) {
			// Taking focus on touch lets later directional-key events reach onKeyDown.
			requestFocusFromTouch();
		}
		// Events the detector reports as handled return here before the cursor moves. Because the
		// listener's onDown returns true, that includes every down event, so the cursor follows
		// only move and up events, and a double tap acts on the point set by the first tap.
		if (mDoubleTapDetector != null) {
            if (mDoubleTapDetector.onTouchEvent(event))
                return true;
		}
		
		int eventAction = event.getAction();
        // Cancel and other actions are left unconsumed.
        if (!(eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_DOWN
                || eventAction == MotionEvent.ACTION_MOVE)) {
            return false;
        }
        
        float x = event.getX();
        float y = event.getY();
        int sqrSize = mSquareSize;
        int stnOffs = mStoneOffset;
        if (mDisplayCoordinates) {
        	sqrSize = mSquareSizeWC;
        	stnOffs = mStoneOffsetWC;
        }
        // Example: y = 40 with offset 2 and 25 px squares gives floor(1.52) + 1 = 2. Touches left
        // of or above the first cell give 0 or less and are rejected below.
        int currentCursorY = (int) Math.floor((y - stnOffs)/sqrSize) + 1;
        int currentCursorX = (int) Math.floor((x - stnOffs)/sqrSize) + 1;
        if (currentCursorX > mBoardSize || currentCursorX <= 0 || currentCursorY > mBoardSize || currentCursorY <= 0) {
            return false;   // interaction was 'outside' the board
        }
        mCursorX = currentCursorX;
        mCursorY = currentCursorY;
        // A single tap plays only when the finger lifts, so the point can still be adjusted by
        // sliding before release.
        if (mMode == GAME_MODE && mSingleTapInGameMode && eventAction == MotionEvent.ACTION_UP){
    		playMoveAndStoreInDB();
    	}
        else if (mMode == PLAYBACK_MODE) {
        	// Touching in playback always reveals the cursor, even if hideCursor was called
        	// before.
        	mDisplayCursor = true;	// will always give a cursor when clicked
        	if (eventAction == MotionEvent.ACTION_UP && mOnJumpMoveListener != null && mSingleTapInPlaybackMode) {
        		mOnJumpMoveListener.onJumpMove(currentCursorX, currentCursorY);
			}
		}
        else if (mMode == COUNTING_MODE && mSingleTapInGameMode && eventAction == MotionEvent.ACTION_UP){
        	markOrUnmarkDeadStones();
        }

        // redraw with correct cursor in any case
        invalidate();
        return true;
    }
	
	/**
	 * Acts on double taps only when single tap is off for the current mode; in playback a jump
	 * listener must also be set. onDoubleTap returns true in every case, so the second tap's down
	 * event is consumed even when nothing happens.
	 */
	private class OnDoubleTapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mMode == GAME_MODE && !mSingleTapInGameMode){
        		if (playMoveAndStoreInDB()) {
					invalidate();
				}
        	}
            else if(mMode == PLAYBACK_MODE && mOnJumpMoveListener != null && !mSingleTapInPlaybackMode){
            	mOnJumpMoveListener.onJumpMove(mCursorX, mCursorY);
            }
            else if(mMode == COUNTING_MODE && !mSingleTapInGameMode){
            	markOrUnmarkDeadStones();
            }
            return true;
        }
        
        /**
         * Returning true here affects how onTouchEvent treats down events; see the comment there.
         */
        @Override
        public boolean onDown(MotionEvent e){
        	return true;
        }
	}
	
    /**
     * The arrow keys move the cursor and wrap around. The exceptions are moving down past the last
     * row in portrait and right past the last column in landscape: there the cursor stays at the
     * edge and false is returned, so the key is treated as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int bSize = mBoardSize;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            mCursorY--;
            if (mCursorY < 1)
                mCursorY = bSize;
            mDisplayCursor = true;
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            mCursorY++;
            if (mCursorY > bSize) {
                // mOrientation was read at construction, so a rotation handled without recreating
                // the view keeps the old value.
                if ( mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					mCursorY = bSize;
					return false; // for the view to recognize a non-handled movement
				}
				else {
					mCursorY = 1;
				}
			}
            mDisplayCursor = true;
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            mCursorX--;
            if (mCursorX < 1)
                mCursorX = bSize;
            mDisplayCursor = true;
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mCursorX++;
            if (mCursorX > bSize) {
                if ( mOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
					mCursorX = bSize;
					return false; // for the view to recognize a non-handled movement
				}
				else {
					mCursorX = 1;
				}
			}
            mDisplayCursor = true;
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        	// In game mode the trying-move listener fires first, then the side to move plays the
        	// cursor point, with a redraw only if the move was legal.
        	if (mMode == GAME_MODE) {
            	if (mOnPlayerTryingMoveListener != null)
	                mOnPlayerTryingMoveListener.onPlayerTryingMove();
	            int neutralColor = black;
	            if (!mBlackToPlay)
	                neutralColor = white;
	            if (playMove(mCursorX, mCursorY, neutralColor, true, false))
	                invalidate();
        	}
        	else if (mMode == COUNTING_MODE) {
				markOrUnmarkDeadStones();
			}
        	else if (mMode == PLAYBACK_MODE) {
        		// In playback the first press only reveals a hidden cursor; a later press reports
        		// the cursor point to the jump listener.
        		if (!mDisplayCursor) {
        			mDisplayCursor = true;
        			invalidate();
				}
        		else {
        			if (mOnJumpMoveListener != null) {
                    	mOnJumpMoveListener.onJumpMove(mCursorX, mCursorY);
                	}
				}
        	}
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

	/**
	 * Acts only on a stone under the cursor. A stone without markup is marked dead together with
	 * its surroundings. Otherwise the marking is undone and automatic territory marking runs again
	 * to re-mark the empty regions the undo cleared.
	 */
	public void markOrUnmarkDeadStones() {
		int neutralColor = mBoard[mCursorX][mCursorY];
        if (neutralColor == white || neutralColor == black) {
        	if (mMarkup[mCursorX][mCursorY] == empty) {
				markTerritoryManually(mCursorX, mCursorY);
			}
        	else {
				unmarkTerritoryManually(mCursorX, mCursorY);
				tryToMarkTerritories();
			}
            invalidate();
        }
	}
	
	/**
	 * Indices must lie within 0..mBoardSize+1; border cells return false.
	 */
	public boolean hasStone(int x, int y){
		return mBoard[x][y] == black || mBoard[x][y] == white;
	}
	
	/**
	 * Counts circles, crosses, triangles, squares and labels; selected, territory and prisoner
	 * marks do not count.
	 */
	public boolean hasMarkup(int x, int y){
		return mMarkup[x][y] == circle || mMarkup[x][y] == cross ||
			   mMarkup[x][y] == triangle || mMarkup[x][y] == square ||
			   (mLabel[x][y] != null);
	}

	/**
	 * Does not redraw; the caller must invalidate for the new position to appear.
	 */
	public void setCursor(int x, int y) {
		mCursorY = y;
		mCursorX = x;
	}
	
	/**
	 * Redraws only when the visibility actually changes; showCursor does the same.
	 */
	public void hideCursor() {
		if (mDisplayCursor) {
			mDisplayCursor = false;
			invalidate();
		}
	}
	
	public void showCursor() {
		if (!mDisplayCursor) {
			mDisplayCursor = true;
			invalidate();
		}
	}

	public int getLatestMoveX() {
    	return mLatestMoveX;
    }
    public int getLatestMoveY() {
    	return mLatestMoveY;
    }

    public void setOnPlayerTryingMoveListener(GoBoardView.OnPlayerTryingMoveListener olistener) {
        mOnPlayerTryingMoveListener = olistener;
    }
    public void setOnPlayerMoveListener(GoBoardView.OnPlayerMoveListener olistener) {
        mOnPlayerMoveListener = olistener;
    }
    public void setOnPlayerPassListener(GoBoardView.OnPlayerPassListener olistener) {
        mOnPlayerPassListener = olistener;
    }
    public void setOnJumpMoveListener(GoBoardView.OnJumpMoveListener olistener) {
        mOnJumpMoveListener = olistener;
    }
    public void setOnGameOverListener(GoBoardView.OnGameOverListener olistener) {
        mOnGameOverListener = olistener;
    }
    public void setOnResignListener(GoBoardView.OnResignListener olistener) {
        mOnResignListener = olistener;
    }
    public void setNewBlackScoreListener(GoBoardView.OnNewBlackScoreListener olistener) {
        mOnNewBlackScoreListener = olistener;
    }
    public void setNewWhiteScoreListener(GoBoardView.OnNewWhiteScoreListener olistener) {
        mOnNewWhiteScoreListener = olistener;
    }

    /**
     * Derived only from mBlackToPlay, so it is black whenever that flag is true, including at the
     * start of a game with handicap 0 or 1.
     */
    public int colorOfNextMove() {
        int color = black;
        if (!mBlackToPlay)
            color = white;
        return color;
    }

    /**
     * Records a pass by neutralColor and gives the turn to the other color. If the previous action
     * was also a pass, the game-over listener fires instead of a redraw; with no listener the
     * board just redraws. justPassed stays true until playMove places a stone, so every further
     * pass fires again. Ko state is not touched.
     */
    public void passMove(int neutralColor, boolean invokeListener) {
        if (invokeListener && mOnPlayerPassListener != null)
            mOnPlayerPassListener.onPlayerPass(neutralColor);
        mBlackToPlay = neutralColor == white;
        if (justPassed && mOnGameOverListener != null)
            mOnGameOverListener.onGameOver();
        else
            invalidate();
        justPassed = true;
    }

    /**
     * The side to move is the one reported as resigning; the board itself is left as it is.
     */
    public void resignGame() {
        mGameOver = true;
        if (mOnResignListener != null) {
            if (mBlackToPlay) {
                mOnResignListener.onResign(black);
            }
            else {
                mOnResignListener.onResign(white);
            }
        }
    }

    public String getBlackTerritory() {
        return getTerritory(blackTerritory);
    }

    public String getWhiteTerritory() {
        return getTerritory(whiteTerritory);
    }

    /**
     * Builds a list of the points that carry the given territory mark, plus stones of the other
     * color marked dead, joined by "][" so a caller can wrap it in brackets, for example "dd][de".
     * Points come out column by column. The result is an empty string when there are none or the
     * argument is not a territory mark.
     */
    protected String getTerritory(int territory) {
        String territoryString = "";
        boolean realInformation = false;
        int color;
        if (territory == blackTerritory) {
            color = white;
        }
        else if (territory == whiteTerritory) {
            color = black;
        }
        else {
            return territoryString;
        }
        for (int i = 1; i <= mBoardSize; i++) {
            for (int j = 1; j <= mBoardSize; j++) {
                int key = mBoard[i][j];
                int key2 = mMarkup[i][j];
                // Dead white stones are listed with black territory, matching how
                // markTerritoryManually counts them as a point for black.
                if(key2 == territory || (key2 == prisonerMark && key == color)) {
                	if (realInformation) {
                		territoryString += "][" + SGF.position(i, j);
                	}
                	else {
                		territoryString = SGF.position(i, j);
                		realInformation = true;
                	}
                }
            }
        }
        return territoryString;
    }

    public void setBlackTerritory(String markedPoints) {
        setTerritory(blackTerritory, markedPoints);
    }

    public void setWhiteTerritory(String markedPoints) {
        setTerritory(whiteTerritory, markedPoints);
    }

    /**
     * Parses a list in the format getTerritory produces, adding marks and counts on top of the
     * current totals. Each entry is a point "xy" or an inclusive rectangle "xy:xy"; the index
     * moves on by 4 past a point and its "][", or by 7 past a range. For example, "aa:bb][cc"
     * marks the four points from aa to bb and then cc. Only the side whose territory was set is
     * notified.
     */
    protected void setTerritory(int territory, String markedPoints) {
        if (markedPoints.equals(""))
            return;
        int length = markedPoints.length();
        int fromX, fromY, toX, toY;
        int i = 0;
        String firstPointStr;
        while (i + 2 <= length) {
            firstPointStr = markedPoints.substring(i, i + 2);
            fromX = SGF.getColumn(firstPointStr);
            fromY = SGF.getRow(firstPointStr);
            String lastPointStr;
            // A range needs five characters and a colon in third place; otherwise the entry is a
            // single point. The loops run upward, so a rectangle whose first corner is right of or
            // below the second marks nothing.
            if (i + 5 <= length && markedPoints.charAt(i + 2) == ':') {
                lastPointStr = markedPoints.substring(i + 3, i + 5);
                toX = SGF.getColumn(lastPointStr);
                toY = SGF.getRow(lastPointStr);
                i += 7;
            }
            else {
                toX = fromX;
                toY = fromY;
                i += 4;
            }
            for (int x = fromX; x <= toX; x++) {
                for (int y = fromY; y <= toY; y++) {
                    // Any non-empty point becomes prisonerMark, and its counts go to the side
                    // named by territory whatever the stone's color.
                    if (mBoard[x][y] == empty) {
                        if (territory == whiteTerritory) {
                            mMarkup[x][y] = whiteTerritory;
                            mWhiteTerritories++;
                        }
                        else {
                            mMarkup[x][y] = blackTerritory;
                            mBlackTerritories++;
                        }
                    }
                    else {
                        mMarkup[x][y] = prisonerMark;
                        if (territory == whiteTerritory) {
                            mWhiteTerritories++;
                            mBlackPrisoners++;
                        } else {
                            mBlackTerritories++;
                            mWhitePrisoners++;
                        }
                    }
                }
            }
        }
        if (mOnNewWhiteScoreListener != null && territory == whiteTerritory)
            mOnNewWhiteScoreListener.newWhiteScore(mBlackPrisoners + mWhiteTerritories);
        else if (mOnNewBlackScoreListener != null && territory == blackTerritory)
            mOnNewBlackScoreListener.newBlackScore(mWhitePrisoners + mBlackTerritories);
    }

    /**
     * These write straight into mBoard with no capture, liberty or turn handling; setEmptyPoints
     * removes stones the same way.
     */
    protected void setBlackStones(String markedPoints) {
        setMarkupOrPoints(markedPoints, black, mBoard);
    }

    protected void setWhiteStones(String markedPoints) {
        setMarkupOrPoints(markedPoints, white, mBoard);
    }
    
    protected void setEmptyPoints(String markedPoints) {
    	setMarkupOrPoints(markedPoints, empty, mBoard);
    }
    
    /**
     * Places a variation hint circle, skipping an empty value and "tt", which SGF uses for a pass
     * on boards up to 19 lines. The circle is added only where the point has no symbol and no
     * label at this moment, so it does not cover them when drawn.
     */
    protected void setVariation(String markedPoints) {
    	if (markedPoints.equals("") || markedPoints.equals("tt")) {
			return;
		}
    	int columnInt = SGF.getColumn(markedPoints);
    	int rowInt = SGF.getRow(markedPoints);
    	if (mMarkup[columnInt][rowInt] == empty && mLabel[columnInt][rowInt] == null) {
    		setMarkupOrPoints(markedPoints, circle, mVariation);
    	}
    }

    protected void setCircles(String markedPoints) {
        setMarkupOrPoints(markedPoints, circle, mMarkup);
    }

    protected void setCrosses(String markedPoints) {
        setMarkupOrPoints(markedPoints, cross, mMarkup);
    }
    
    protected void setSelected(String markedPoints) {
        setMarkupOrPoints(markedPoints, selected, mMarkup);
    }

    protected void setSquares(String markedPoints) {
    	setMarkupOrPoints(markedPoints, square, mMarkup);
    }

    protected void setTriangles(String markedPoints) {
    	setMarkupOrPoints(markedPoints, triangle, mMarkup);
    }

    // points are "xy" entries separated by "][", a range is written "xy:xy"
    protected void setMarkupOrPoints(String markedPoints, int symbol, int[][] markupOrBoard) {
        // Same list parsing as setTerritory, but it writes symbol at every listed point into
        // whichever grid is passed, so one routine places stones, clears points or sets markup.
        if (markedPoints.equals(""))
            return;
        int length = markedPoints.length();
        int fromX, fromY, toX, toY;
        int i = 0;
        String firstPointStr;
        while (i + 2 <= length) {
            firstPointStr = markedPoints.substring(i, i + 2);
            fromX = SGF.getColumn(firstPointStr);
            fromY = SGF.getRow(firstPointStr);
            String lastPointStr;
            if (i + 5 <= length && markedPoints.charAt(i + 2) == ':') {
                lastPointStr = markedPoints.substring(i + 3, i + 5);
                toX = SGF.getColumn(lastPointStr);
                toY = SGF.getRow(lastPointStr);
                i += 7;
            }
            else {
                toX = fromX;
                toY = fromY;
                i += 4;
            }
            for (int x = fromX; x <= toX; x++) {
                for (int y = fromY; y <= toY; y++) {
                    markupOrBoard[x][y] = symbol;
                }
            }
        }
    }
    
    /**
     * Expects "xy:text": two point characters, a separator at index 2, and the label from index 3
     * on, so the value needs at least three characters; onDraw shows the label's first two
     * characters.
     */
    protected void setLabel(String markedPoint){
    	if (markedPoint.equals("")) {
			return;
		}
    	int labelStrCount = markedPoint.length();
    	String firstPointStr = markedPoint.substring(0, 2);
        String labelStr = markedPoint.substring(3, labelStrCount);
        mLabel[SGF.getColumn(firstPointStr)][SGF.getRow(firstPointStr)] = labelStr;
    }

    protected void setBlackTurn() {
        mBlackToPlay = true;
    }
    
    protected void setWhiteTurn(){
    	mBlackToPlay = false;
    }
    
    /* Returns a thumbnail of the board, sized by the THUMBNAIL_SIZE setting,
     * drawn without cursor, latest move mark and coordinates.
     * Restores the view's size and display flags afterwards.
     */
    public Bitmap getThumbnail() {
    	// The size comes from the stored THUMBNAIL_SIZE preference. onSizeChanged is called
    	// directly to rescale the layout and drawables to the bitmap, and called again with the
    	// old size afterwards to restore them.
    	int bitmapSize = mSettings.getInt("THUMBNAIL_SIZE", 0);
    	// RGB_565 has no alpha channel, so transparent parts of the drawing come out opaque in the
    	// thumbnail.
    	Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, colorFormat);
		Canvas canvas = new Canvas(bitmap);
		// Get old parameters, overwrite them with the new ones.
		int oldViewSize = mViewSize;
		boolean oldDisplayPreviousMove = mDisplayPreviousMove;
		boolean oldDisplayCursor = mDisplayCursor;
		boolean oldDisplayCoordinates = mDisplayCoordinates;
		// Update and draw the bitmap
		onSizeChanged(bitmapSize, bitmapSize, oldViewSize, oldViewSize);
		// Cursor, latest-move circle and coordinates are switched off only for this draw; the
		// saved flags are put back right after.
		mDisplayCursor = false;
		mDisplayPreviousMove = false;
		mDisplayCoordinates = false;
		// View.draw runs the whole drawing pass onto the bitmap canvas, background first and then
		// onDraw.
		draw(canvas);
		// Reset to the original configuration
		mDisplayPreviousMove = oldDisplayPreviousMove;
		mDisplayCursor = oldDisplayCursor;
		mDisplayCoordinates = oldDisplayCoordinates;
		// If the view has never been sized, only mViewSize is reset; square size, offsets and
		// drawables keep their thumbnail values until onSizeChanged runs again.
		if (oldViewSize != 0) {
			onSizeChanged(oldViewSize, oldViewSize, bitmapSize, bitmapSize);
		} else {
			mViewSize = 0;
		}
		return bitmap;
    }

}
