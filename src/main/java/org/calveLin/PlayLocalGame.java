/*
 * Drives one stored Go game on screen. It reads the game record through GoDbAdapter, replays a
 * chosen node onto a GoBoardView, and lets the user play, pass, resign, count territory and move
 * through variations. Every change of position goes through goToMoveAtNode, rewindFromNode or
 * playFollowingMoves. Each of these rebuilds or extends the board from the node tree, where each
 * node row holds its parent_node and the root's parent is -1, and then sets mCurrentNode and loads
 * that node's comment. Board callbacks store new moves and make the returned node current, and
 * updateCommentInDB must run before mCurrentNode changes so an edited comment is saved to the node
 * it was typed for. mMode decides which button row is visible and moves from game to counting to
 * playback as the game ends, while lifecycle hooks save the comment and a thumbnail image.
 */
package org.calveLin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import org.calveLin.EditTextBackEvent.OnBackPressedListener;
import org.calveLin.GoBoardView.OnGameOverListener;
import org.calveLin.GoBoardView.OnJumpMoveListener;
import org.calveLin.GoBoardView.OnNewBlackScoreListener;
import org.calveLin.GoBoardView.OnNewWhiteScoreListener;
import org.calveLin.GoBoardView.OnPlayerMoveListener;
import org.calveLin.GoBoardView.OnPlayerPassListener;
import org.calveLin.GoBoardView.OnPlayerTryingMoveListener;
import org.calveLin.GoBoardView.OnResignListener;
import org.calveLin.SGF.Real;
import org.elriRia.R;

/**
 * Registers itself as touch listener on its own buttons so that releasing any of them hands focus
 * back to the board.
 */
public class PlayLocalGame extends FragmentActivity implements OnTouchListener {

	/**
	 * Player names read from the game record, used by the pass toast, the end-game message and
	 * displayResult.
	 */
	private CharSequence mBlackName;
	private CharSequence mWhiteName;

	// This is the current node in the DB. 
	private int mCurrentNode = 0;
	// This is typically the last move of the variation the game is currently in.
	private int mLastNode = 0;
	/**
	 * 0 marks alternatives among the children of the shown node, 1 marks alternatives among its
	 * siblings; read by showVariationMarkup and by the jump listener.
	 */
	protected int mVariationNodes = 0;
	/**
	 * When false, showVariationMarkup draws nothing, and a tap on an empty point follows a sibling
	 * or child only if the board has markup there.
	 */
	protected boolean mDisplayVariations = true;
	/**
	 * True while the comment field has focus, so the volume keys are left to their normal use
	 * instead of moving through the game.
	 */
	private boolean mDisableNavigation = false;
	protected SharedPreferences mSettings;
	/**
	 * Read in onCreate and again in each onResume; the key handlers test this field instead of
	 * querying the preferences on every key.
	 */
	protected boolean mVolumeKeyNavigation;
	/**
	 * Set just before the game row is deleted so that onPause does not write a comment or
	 * thumbnail for a game that no longer exists.
	 */
	private boolean mGameDeleted = false;
	/**
	 * The board belongs to this instance. The fields after it are static, so they hold the values
	 * from the most recent onCreate of any instance.
	 */
	private GoBoardView mGoBoard;
	private static GoBoardView mThumbnailGoBoard;
	private static int mBoardSize;
	private static int mHandicap;
	/**
	 * One of GoBoardView's GAME_MODE, COUNTING_MODE or PLAYBACK_MODE; saved across recreation and
	 * changed as the game ends or a move is undone.
	 */
	private int mMode;
	/**
	 * Row id of the game; every GoDbAdapter call in this activity is keyed by it.
	 */
	private long mGame;
	// This holds the comment associated with the position shown by the board;
	// we use it to check if it has changed and, if it has, commit the change to the DB. 
	private String mCommentText;
	private GoDbAdapter mDbHelper;
	private EditTextBackEvent mComment;
	private TextView mBlackScore;
	private TextView mWhiteScore;

	/**
	 * Kept as fields because the volume-key handlers click them, the try-move listener presses
	 * mPlay, and setPlaybackMode gives mNext focus.
	 */
	Button mPlay;
	ImageButton mFastForward;
	ImageButton mNext;
	ImageButton mPrevious;
	ImageButton mRewind;


	/**
	 * Carry a permission answer from onRequestPermissionsResult to onResume, which then shows the
	 * export dialog or a refusal toast once.
	 */
	Boolean mPermissionGranted = false, mPermissionRequested = false;

/**
 * Ids passed to showDialog and matched in onCreateDialog.
 */
static final int DIALOG_BLACK_RESIGNATION_ID = 0;
	static final int DIALOG_WHITE_RESIGNATION_ID = 1;
	static final int DIALOG_RESIGN_CONFIRMATION_ID =2;
	static final int DIALOG_END_GAME_INSTRUCTION_ID = 3;
	static final int DIALOG_END_GAME_ID = 4;
	static final int DIALOG_QUIT_GAME_ID = 5;
	static final int DIALOG_DELETE_GAME_ID = 6;
	static final int DIALOG_END_GAME_CONFIRMATION_ID = 7;
	static final int DIALOG_VARIATION_STYLE_ID = 8;

	/**
	 * Request code matched in onRequestPermissionsResult to recognise the storage request made
	 * from the export menu item.
	 */
	private static final int REQUEST_WRITE_PERMISSION = 0;
	
	/**
	 * Menu item ids; only their distinctness matters, and the menu order follows the add calls in
	 * onCreateOptionsMenu.
	 */
	private static final int MENU_QUIT_ID = Menu.FIRST;
	private static final int MENU_RESUME_ID = Menu.FIRST + 5;
	private static final int MENU_DELETE_ID = Menu.FIRST + 1;
	private static final int MENU_EXPORT_SGF_ID = Menu.FIRST +2;
	private static final int MENU_VARIATIONS_ID = Menu.FIRST + 3;
	private static final int MENU_SETTINGS_ID = Menu.FIRST +4;

	/**
	 * Set when a volume key fires a long press, so the key-up that follows does not also perform
	 * the single-step action.
	 */
	private boolean handledAsLongPress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Window features must be requested before setContentView; with this one the action bar
		// floats over the board instead of pushing it down.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.go_board_layout);

		DisplayUtils.allowAllOrientations(this);

		mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mVolumeKeyNavigation = mSettings.getBoolean(Settings.KEY_NAVIGATION_WITH_VOLUME_KEYS, false);
		
		// Opened once here and closed in onDestroy; all listeners below use this adapter directly.
		mDbHelper = new GoDbAdapter(this);
		mDbHelper.open();

		mGoBoard = (GoBoardView) findViewById(R.id.goboard);
		// Action bar methods are looked up by reflection so the code still runs on older platform
		// levels. If any lookup or call fails, the exception is swallowed and the bar keeps its
		// title, icon and background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try { 
				Class<?> actionBarClass = Class.forName("android.app.ActionBar");
				Method getActionBar = this.getClass().getMethod("getActionBar");
				Object actionBar = getActionBar.invoke(this);
				if (actionBar != null) {
					Method setDisplayShowTitleEnabled = actionBarClass.getMethod("setDisplayShowTitleEnabled", boolean.class);
					setDisplayShowTitleEnabled.invoke(actionBar, false);
					Method setDisplayShowHomeEnabled = actionBarClass.getMethod("setDisplayShowHomeEnabled", boolean.class);
					setDisplayShowHomeEnabled.invoke(actionBar, false);
					Method setBackgroundDrawable = actionBarClass.getMethod("setBackgroundDrawable", Drawable.class);
					// Fully transparent white
					setBackgroundDrawable.invoke(actionBar, new ColorDrawable(0x00FFFFFF));
				}
			} catch (InvocationTargetException e) {

			} catch (IllegalAccessException e) {

			} catch (NoSuchMethodException e) {

			} catch (ClassNotFoundException e) {

			}

			// Builds an org.calveLin.MaintainFullscreen from the board and the settings and
			// registers it as the board's system UI visibility listener; if a class or method is
			// not found, no listener is set.
			try {
				Method setOnSystemUiVisibilityChangeListener = mGoBoard.getClass().getMethod("setOnSystemUiVisibilityChangeListener", Class.forName("android.view.View$OnSystemUiVisibilityChangeListener"));
				Constructor<?> builder = Class.forName("org.calveLin.MaintainFullscreen").getConstructor(Class.forName("android.view.View"), Class.forName("android.content.SharedPreferences"));
				setOnSystemUiVisibilityChangeListener.invoke(mGoBoard, builder.newInstance(mGoBoard, mSettings));
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			} catch (NoSuchMethodException e) {
			} catch (ClassNotFoundException e) {
			} catch (java.lang.InstantiationException e) {
			}
		}
		Bundle extras;
		// A fresh start takes game, node and mode from the launching intent. A recreated activity
		// takes the values written by onSaveInstanceState, so it comes back to the node being
		// shown.
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			mGame = extras.getLong("game");
			mCurrentNode = extras.getInt("node");
			mMode = extras.getInt(GoBoardView.KEY_MODE);
		} else {
			mGame = savedInstanceState.getLong("game");
			mCurrentNode = savedInstanceState.getInt("node");
			mMode = savedInstanceState.getInt(GoBoardView.KEY_MODE);
		}
		Cursor game = mDbHelper.fetchGameInfo(mGame);
		startManagingCursor(game);

		// Also copied into the static fields because getThumbnail builds a spare board from them.
		int boardSize = game.getInt(game.getColumnIndexOrThrow("size"));
		mBoardSize = boardSize;
		int handicap = mDbHelper.getHandicap(mGame);
		mHandicap = handicap;
		mGoBoard.initGoBoardView(boardSize, handicap, mMode);
		mComment = (EditTextBackEvent) findViewById(R.id.commentZone);
		// Seeded from the field's current text so that updateCommentInDB compares against what is
		// on screen; goToMoveAtNode at the end of onCreate replaces both with the stored comment.
		mCommentText = mComment.getText().toString();
		mBlackName = game.getString(game.getColumnIndexOrThrow("black"));
		mWhiteName = game.getString(game.getColumnIndexOrThrow("white"));
		TextView black = (TextView) findViewById(R.id.blackName);
		black.setText(mBlackName);
		TextView white = (TextView) findViewById(R.id.whiteName);
		white.setText(mWhiteName);

		Button undo = (Button) findViewById(R.id.buttonUndo);
		undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				undoLatestMove();
			}
		});
		undo.setOnTouchListener(this);

		mRewind = (ImageButton) findViewById(R.id.buttonRewind);
		// A short press goes back up to ten moves, stopping at the root.
		mRewind.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goToPreviousMoves(10);
				mGoBoard.hideCursor();
			}
		});
		mRewind.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				mGoBoard.hideCursor();
				// Already at the root, so the comment is not re-saved and the board is not
				// rebuilt. Returning true consumes the long press so the short-press click does
				// not also fire.
				if (mCurrentNode == 0)
					return true;
				updateCommentInDB();
				goToMoveAtNode(0);
				return true;
			}
		});
		mRewind.setOnTouchListener(this);
		mPrevious = (ImageButton) findViewById(R.id.buttonPrevious);		
		mPrevious.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				goToPreviousMoves(1);
				mGoBoard.hideCursor();
			}
		});
		mPrevious.setOnTouchListener(this);
		ImageButton next_variation = (ImageButton) findViewById(R.id.buttonNextVariation);
		next_variation.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				playNextVariation();
				mGoBoard.hideCursor();
			}
		});
		next_variation.setOnTouchListener(this);
		ImageButton previous_variation = (ImageButton) findViewById(R.id.buttonPreviousVariation);
		// Not every layout has this button, so it is wired only when found.
		if (previous_variation != null) {
			previous_variation.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					playPreviousVariation();
					mGoBoard.hideCursor();
				}
			});
			previous_variation.setOnTouchListener(this);
		}

		mNext = (ImageButton) findViewById(R.id.buttonNext);		
		mNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playFollowingMoves(1);
				mGoBoard.hideCursor();
			}
		});
		mNext.setOnTouchListener(this);

		mFastForward = (ImageButton) findViewById(R.id.buttonFastForward);
		mFastForward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playFollowingMoves(10);
				mGoBoard.hideCursor();
			}
		});
		mFastForward.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {

				// Finds the end of the current line below this node; the board is rebuilt only
				// when that is a different node.
				int last = mDbHelper.lastNodeInVariation(mGame, mCurrentNode);
				mGoBoard.hideCursor();
				if (mCurrentNode == last)
					return true;
				updateCommentInDB();
				goToMoveAtNode(last);
				return true;
			}
		});
		mFastForward.setOnTouchListener(this);

		Button pass = (Button) findViewById(R.id.buttonPass);
		pass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the comment on the node being left, then clears it because the new pass
				// node starts without one. passMove in the adapter returns the id of that new
				// node, which becomes current before the board records the pass.
				updateCommentInDB();
				if (mComment != null) {
					mComment.setText("");
					mCommentText = "";
				}

				int colour = mGoBoard.colorOfNextMove();
				mCurrentNode = mDbHelper.passMove(mGame, mCurrentNode, colour);
				mGoBoard.passMove(colour, true);
			}


		});
		pass.setOnTouchListener(this);

		Button resign = (Button) findViewById(R.id.buttonResign);
		resign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_RESIGN_CONFIRMATION_ID);
			}

		});
		resign.setOnTouchListener(this);

		mPlay = (Button) findViewById(R.id.buttonPlay);
		mPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The board is redrawn only when playMoveAndStoreInDB reports that a move was
				// made.
				if (mGoBoard.playMoveAndStoreInDB()) {
					mGoBoard.invalidate();
				}

			}
		});
		mPlay.setOnTouchListener(this);

		Button end = (Button) findViewById(R.id.buttonFinish);
		end.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_END_GAME_CONFIRMATION_ID);
			}
		});

		Button mark = (Button) findViewById(R.id.buttonMarkStones);
		mark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGoBoard.markOrUnmarkDeadStones();
			}
		});

		// Only the row for the starting mode is made visible here. In playback, mLastNode is set
		// so that reaching that node shows the stored result.
		if (mMode == GoBoardView.GAME_MODE) {
			ViewGroup Layout = (ViewGroup) findViewById(R.id.gameButtons);
			Layout.setVisibility(View.VISIBLE);
		} else if (mMode == GoBoardView.PLAYBACK_MODE) {
			ViewGroup Layout = (ViewGroup) findViewById(R.id.playbackButtons);
			Layout.setVisibility(View.VISIBLE);
			mNext.requestFocus();
			mLastNode = mDbHelper.lastNodeInVariation(mGame, 0);
		}
		mGoBoard.setOnResignListener(new OnResignListener() {

			// The result is written before the dialog appears, so the game is recorded as resigned
			// whether or not the dialog is ever acknowledged.
			public void onResign(int wonColor) {
				updateCommentInDB();
				mDbHelper.resignGame(mGame, wonColor);
				if (wonColor == GoBoardView.black)
					showDialog(DIALOG_BLACK_RESIGNATION_ID);
				else
					showDialog(DIALOG_WHITE_RESIGNATION_ID);
			}

		});
		mGoBoard.setOnGameOverListener(new OnGameOverListener() {

			public void onGameOver() {
				// Entering counting hides the play buttons and the comment and shows the counting
				// row. The instruction dialog appears only on the switch into counting, not when
				// counting mode was restored from saved state.
				if (mMode == GoBoardView.GAME_MODE || mMode == GoBoardView.COUNTING_MODE) {
					ViewGroup gameButtons = (ViewGroup) findViewById(R.id.gameButtons);
					gameButtons.setVisibility(View.GONE);
					if (mComment != null) {
						mComment.setVisibility(View.GONE);
					}
					ViewGroup countingButtons = (ViewGroup) findViewById(R.id.countingButtons);
					countingButtons.setVisibility(View.VISIBLE);
					mGoBoard.setCountingMode();
					if (mMode != GoBoardView.COUNTING_MODE) {
						mMode = GoBoardView.COUNTING_MODE;
						showDialog(DIALOG_END_GAME_INSTRUCTION_ID);
					}
				}

			}

		});

		mGoBoard.setOnPlayerTryingMoveListener(new OnPlayerTryingMoveListener() {

			public void onPlayerTryingMove() {
				// Gives the Play button a pressed look when the board reports a tentative move
				// that has not been confirmed yet.
				DisplayUtils.makeAppearPressed(mPlay);

			}

		});

		mGoBoard.setOnPlayerMoveListener(new OnPlayerMoveListener() {
			public void onPlayerMove(int x, int y, int player) {
				// Same order as the pass button: save the old node's comment, clear the field,
				// then store the move as a child of mCurrentNode and make the returned node
				// current.
				updateCommentInDB();
				if (mComment != null) {
					mComment.setText("");
					mCommentText = "";
				}
				mCurrentNode = mDbHelper.storeMove(mGame, mCurrentNode, x, y, player);

			}

		});

		mGoBoard.setOnPlayerPassListener(new OnPlayerPassListener() {

			public void onPlayerPass(int player) {
				Context context = getApplicationContext();
				Resources res = getResources();
				CharSequence toast_text = res.getText(R.string.toast_pass);
				CharSequence player_name;
				if (player == GoBoardView.black) {
					player_name = mBlackName;
				} else
					player_name = mWhiteName;
				// The toast text is the passing player's name, a space, then the pass message.
				toast_text = player_name + " "+ toast_text;
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, toast_text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);

				toast.show();
			}

		});

		mGoBoard.setOnJumpMoveListener(new OnJumpMoveListener() {
			public void onJumpMove(int x, int y) {
				// Decides where a tap on point (x, y) leads. A stone on the point rewinds to the
				// node that placed it. Otherwise a move at that point among the siblings or
				// children of the current node is followed, in the order that suits the variation
				// style. Failing that, the search falls back to any node in the game that plays
				// this point.
				String position = SGF.position(x, y);
				int cursor_node = mCurrentNode;
				long game = mGame;

				if (mGoBoard.hasStone(x,y)) {
					updateCommentInDB();
					rewindFromNode(x, y);
					return;
				} else if (mDisplayVariations && mVariationNodes == 1 ||
						(!mDisplayVariations) && (mGoBoard.hasMarkup(x, y))) {
					int parent_node = mDbHelper.parentNode(game, cursor_node);
					Cursor sibling_move = mDbHelper.childrenMovesPlayedAtIntersection(game, parent_node, position);
					if (sibling_move.moveToFirst()) {
						int move = sibling_move.getInt(sibling_move.getColumnIndexOrThrow("node"));
						sibling_move.close();
						// The tapped point is the current move itself, so nothing changes.
						if (move == cursor_node) {
							return;
						}
						updateCommentInDB();
						goToMoveAtNode(move);
						return;
					} else
						sibling_move.close();
					Cursor child_move = mDbHelper.childrenMovesPlayedAtIntersection(game, cursor_node, position);
					if (child_move.moveToFirst()) {
						int child = child_move.getInt(child_move.getColumnIndexOrThrow("node"));
						child_move.close();
						updateCommentInDB();
						goToMoveAtNode(child);
						return;
					} else
						child_move.close();
				}  else if (mDisplayVariations && mVariationNodes == 0) {
					Cursor child_move = mDbHelper.childrenMovesPlayedAtIntersection(game, cursor_node, position);
					if (child_move.moveToFirst()) {
						int child = child_move.getInt(child_move.getColumnIndexOrThrow("node"));
						child_move.close();
						updateCommentInDB();
						goToMoveAtNode(child);
						return;
					} else
						child_move.close();
					int parent_node = mDbHelper.parentNode(game, cursor_node);
					Cursor sibling_move = mDbHelper.childrenMovesPlayedAtIntersection(game, parent_node, position);
					if (sibling_move.moveToFirst()) {
						int move = sibling_move.getInt(sibling_move.getColumnIndexOrThrow("node"));
						sibling_move.close();
						if (move == cursor_node) {
							return;
						}
						updateCommentInDB();
						goToMoveAtNode(move);
						return;
					} else
						sibling_move.close();

				}
				// Fallback over every node that plays this point. The loop stops on the first row
				// whose node is not below the current node, or on the last row. With rows 3, 7 and
				// 15: current node 9 stops on 15 and jumps there, current node 20 ends on 15 and
				// jumps there, and current node 7 stops on 7 and does nothing.
				Cursor move = mDbHelper.movesPlayedAtIntersection(game, position);
				if (move.moveToFirst()) {
					int move_node;
					do { 
						move_node = move.getInt(move.getColumnIndexOrThrow("node"));
					} while (move_node < cursor_node && move.moveToNext());
					if (move_node != cursor_node) {
						// The move was played elsewhere in the game; jump to it
						updateCommentInDB();
						goToMoveAtNode(move_node);
					}

				}
				move.close();
			}
		});

		// Gaining focus hides the soft keyboard opened for the comment and shows the board cursor
		// for key-driven play; losing focus hides the cursor.
		mGoBoard.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View view, boolean focus) {
				if (focus) {
					InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(mComment.getApplicationWindowToken(), 0);
					mGoBoard.showCursor();
				} else
					mGoBoard.hideCursor();
			}
		});

		// In fullscreen mode the fullscreen system UI flags are re-applied when back closes the
		// keyboard. Returning false lets the back press carry on as usual.
		mComment.setOnBackPressedListener(new OnBackPressedListener() {
			public boolean onBackPressed(EditTextBackEvent v) {
				if (mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE,false)) {
					setSystemBarVisibility(true);
				}
				return false;
			}
		});

		mComment.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean focus) {
				if (focus) {
					mDisableNavigation = true;
				} else {
					mDisableNavigation = false;
				}
			}
		});
		mBlackScore = (TextView) findViewById(R.id.blackScore);
		mWhiteScore = (TextView) findViewById(R.id.whiteScore);
		// The board pushes new scores as it changes; goToMoveAtNode, rewindFromNode and
		// undoLatestMove reset both fields to 0 before rebuilding.
		mGoBoard.setNewBlackScoreListener(new OnNewBlackScoreListener() {
			public void newBlackScore(int score) {
				if (mBlackScore != null) {
					mBlackScore.setText(String.valueOf(score));
				}
			}
		});
		mGoBoard.setNewWhiteScoreListener(new OnNewWhiteScoreListener() {
			public void newWhiteScore(int score) {
				if (mWhiteScore != null) {
					mWhiteScore.setText(String.valueOf(score));
				}
			}
		});

		// Must run before the first goToMoveAtNode, because showVariationMarkup reads
		// mVariationNodes and mDisplayVariations.
		getVariationStyle(mGame);
		goToMoveAtNode(mCurrentNode);

	}

	/**
	 * Returns false so the touched button still receives its click. On release, focus goes back to
	 * the board and its cursor is hidden.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mGoBoard.requestFocus();
			mGoBoard.hideCursor();
		}
		return false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("game", mGame);
		outState.putInt("node", mCurrentNode);
		outState.putInt(GoBoardView.KEY_MODE, mMode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Store the comment and the thumbnail when the user leaves the game.
		if (isFinishing() && !mGameDeleted) {
			updateCommentInDB();
			if (mMode == GoBoardView.GAME_MODE || mMode == GoBoardView.COUNTING_MODE) {
				mDbHelper.setImage(mGame, getThumbnail(mCurrentNode));
			} else if (mMode == GoBoardView.PLAYBACK_MODE && !mDbHelper.hasImage(mGame)) {
				int last = mDbHelper.lastNodeInVariation(mGame, mCurrentNode);
				mDbHelper.setImage(mGame, getThumbnail(last));
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing() && getChangingConfigurations() == 0 && !mDbHelper.hasImage(mGame)) { 
			if (mMode == GoBoardView.GAME_MODE || mMode == GoBoardView.COUNTING_MODE) {
				mDbHelper.setImage(mGame, getThumbnail(mCurrentNode));
			} else if (mMode == GoBoardView.PLAYBACK_MODE) {
				int last = mDbHelper.lastNodeInVariation(mGame, mCurrentNode);
				mDbHelper.setImage(mGame, getThumbnail(last));
			}
		} 
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	@Override
	protected void onResume() {
        super.onResume();
        mGoBoard.refreshSettings();
        boolean full_screen = mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE, false);
        Window window = getWindow();
        if (full_screen) {
        	window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
        	window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        	window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setSystemBarVisibility(full_screen);
        boolean disable_screen_timeout = mSettings.getBoolean(Settings.KEY_DISABLE_SCREEN_TIMEOUT, false);
        if (disable_screen_timeout) {
        	window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
        	window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mVolumeKeyNavigation = mSettings.getBoolean(Settings.KEY_NAVIGATION_WITH_VOLUME_KEYS, false);
        
        // Runs only after a permission answer has arrived. The flag is cleared first so that a
        // later resume does not show the dialog or toast again.
        if (! mPermissionRequested) return;
		mPermissionRequested = false;
		
		if (mPermissionGranted) {
			EditExportFilenameDialog.showExportFilenameDialog(this, mGame, mDbHelper.getGameName(mGame));
		} else {
			EditExportFilenameDialog.showToastPermissionDenied(this);
		}
        
	}
    /**
     * Sets system UI flags on the board through reflection so older levels still run. true applies
     * layout-stable, hidden navigation and immersive sticky from KitKat on, and low profile below
     * it. false applies SYSTEM_UI_FLAG_VISIBLE. Reflection failures are ignored and leave the
     * flags as they were.
     */
    private void setSystemBarVisibility(boolean visibility) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		try {
        		Method setSystemUiVisibility = mGoBoard.getClass().getMethod("setSystemUiVisibility", int.class);
        		if (visibility) {
        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        				setSystemUiVisibility.invoke(mGoBoard, View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        				setSystemUiVisibility.invoke(mGoBoard, View.SYSTEM_UI_FLAG_LOW_PROFILE);
        			} else
        				setSystemUiVisibility.invoke(mGoBoard, View.SYSTEM_UI_FLAG_LOW_PROFILE);
        		} else {
        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        				setSystemUiVisibility.invoke(mGoBoard, View.SYSTEM_UI_FLAG_VISIBLE);
        			} else {
        				setSystemUiVisibility.invoke(mGoBoard, View.SYSTEM_UI_FLAG_VISIBLE);
        			}
        		}
        	} catch (InvocationTargetException e) {
    		} catch (IllegalAccessException e) {
    		} catch (NoSuchMethodException e) {
    		}

    	}
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
        case DIALOG_BLACK_RESIGNATION_ID:
            builder.setMessage(R.string.black_resignation)
            .setCancelable(false)
            .setNeutralButton(R.string.dialog_resignation_button,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	setPlaybackMode();
                	// Acknowledging the resignation ends play: the board switches to playback, and
                	// the thumbnail is rewritten to show the final position.
                	mDbHelper.setImage(mGame, getThumbnail(mCurrentNode));
                	dismissDialog(DIALOG_BLACK_RESIGNATION_ID);
                }
            });
            dialog = builder.create();
            break;
        case DIALOG_WHITE_RESIGNATION_ID:
            builder.setMessage(R.string.white_resignation)
            .setCancelable(false)
            .setNeutralButton(R.string.dialog_resignation_button,
            		new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
            		setPlaybackMode();
            		mDbHelper.setImage(mGame, getThumbnail(mCurrentNode));
            		dismissDialog(DIALOG_WHITE_RESIGNATION_ID);
            	}
            });
            dialog = builder.create();
            break;
            case DIALOG_RESIGN_CONFIRMATION_ID:
	            builder.setMessage(R.string.resign_confirmation)
	            	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int id) {
	            			dismissDialog(DIALOG_RESIGN_CONFIRMATION_ID);
	            			mGoBoard.resignGame();
	            			// Each outcome, including cancel below, re-applies the fullscreen
	            			// system UI flags when that setting is on.
	            			if (mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE, false)) {
	            				setSystemBarVisibility(true);
	            			}
	            		}
	            	})
	            	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int id) {
	            			dismissDialog(DIALOG_RESIGN_CONFIRMATION_ID);
	            			if (mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE, false)) {
	            				setSystemBarVisibility(true);
	            			}
	            		}
	            	})	
	            	.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
	            			if (mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE, false)) {
	            				setSystemBarVisibility(true);
	            			}
						}
					});
	            dialog = builder.create();
	            break;
            case DIALOG_END_GAME_ID:
            	// Komi is added to white's count before comparing. For example, black 60 and white
            	// 54 with komi 6.5 gives white 60.5, and the message says white wins by 0.5. On a
            	// tie the message shows white's total.
            	Real white = new Real(mGoBoard.getWhiteResult());
            	Real black = new Real(mGoBoard.getBlackResult());
            	white.add(mDbHelper.getKomi(mGame));
            	CharSequence msg;
            	Context context = getApplicationContext();
            	Resources res = context.getResources();
            	if (black.isGreater(white)) {
            		String diff = black.substract(white).toString();
            		msg = mBlackName + " " + res.getText(R.string.winning_message) + " " + diff + " " + res.getText(R.string.points);
            	} else if (white.isGreater(black)) {
            		String diff = white.substract(black).toString();
            		msg = mWhiteName + " " + res.getText(R.string.winning_message) + " "  + diff + " " + res.getText(R.string.points); 
            	} else msg = res.getText(R.string.draw).toString() + " " + white + " " + res.getText(R.string.points);
            	builder.setMessage(msg);
	            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	                	setPlaybackMode();
	                	mDbHelper.setImage(mGame, getThumbnail(mCurrentNode));	                	
	        			dismissDialog(DIALOG_END_GAME_ID);
	        		}
	        	});
	        	dialog = builder.create();
	            break;
            case DIALOG_END_GAME_INSTRUCTION_ID:
            	builder.setMessage(R.string.end_game_instructions)
	        	.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			dismissDialog(DIALOG_END_GAME_INSTRUCTION_ID);
	        		}
	        	});
	        	dialog = builder.create();
	            break;
            case DIALOG_END_GAME_CONFIRMATION_ID:
	            	builder.setMessage(R.string.end_game_confirmation)
	            		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int id) {
	            				// Stores both territories on the current node, then decides the
	            				// winner and margin by the same komi comparison as the score
	            				// dialog. A tie is stored as empty with result "0", which
	            				// displayResult later shows as a draw. The score dialog opens
	            				// after this one is dismissed.
	            				int node = mCurrentNode;
	            				int parent = mDbHelper.parentNode(mGame, node);
	            				mDbHelper.storeTerritory(mGame, node, parent , GoBoardView.black, mGoBoard.getBlackTerritory());
	            				mDbHelper.storeTerritory(mGame, node, parent , GoBoardView.white, mGoBoard.getWhiteTerritory());
	            				Real white = new Real(mGoBoard.getWhiteResult());
	            				Real black = new Real(mGoBoard.getBlackResult());
	            	        	white.add(mDbHelper.getKomi(mGame));
	            	        	if (white.isGreater(black)) {
	            	        		String diff = white.substract(black).toString();
	            	        		mDbHelper.endGame(mGame, GoBoardView.white, diff);
	            	        	} else if (black.isGreater(white)) {
	            	        		String diff = black.substract(white).toString();
	            	        		mDbHelper.endGame(mGame, GoBoardView.black, diff);
	            	        	} else {
	            	        		mDbHelper.endGame(mGame, GoBoardView.empty, "0");
	            	        	}
	            	        	dismissDialog(DIALOG_END_GAME_CONFIRMATION_ID);
	            	        	showDialog(DIALOG_END_GAME_ID);	            	        	
	            			}
	            		})
	            	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int id) {
	            			dismissDialog(DIALOG_END_GAME_CONFIRMATION_ID);
	            		}
	            	});
	            	dialog = builder.create();
	            	break;
            case DIALOG_VARIATION_STYLE_ID:
            	// Maps the stored style to a list entry: 1 goes to entry 1, 2 and 3 go to entry 2,
            	// and anything else goes to entry 0. An empty string means no style was ever
            	// stored.
            	int item = 0;
            	String style_string = mDbHelper.getVariationStyle(mGame);
            	if (!style_string.equals("")) {
            		int style = Integer.parseInt(style_string);
            		// Map the stored variation style to the dialog entry
	            	if (style == 1) {
	            		item = 1;
	            	} else if (style == 2 || style == 3) {
	            		item = 2;
	            	}
            	}
        		builder.setTitle(R.string.variation_title)
        		.setSingleChoiceItems(R.array.variation_dialog,item, new DialogInterface.OnClickListener() {
        		    public void onClick(DialogInterface dialog, int item) {
        		    	// The chosen entry index is what gets stored, so only 0, 1 or 2 are
        		    	// written back. Entry 2 hides markup and leaves mVariationNodes as it was.
        		    	// Old variation marks are cleared before the new style draws its own.
        		    	mDbHelper.setVariationStyle(mGame, item);
        		    	if (item == 0) {
        		    		mVariationNodes = 0;
        		    		mDisplayVariations = true;
        		    	} else if (item == 1) {
        		    		mVariationNodes = 1;
        		    		mDisplayVariations = true;
        		    	} else {
        		    		mDisplayVariations = false;		    		
        		    	}
        		    	mGoBoard.clearVariationState();
        	            showVariationMarkup(mCurrentNode);
        	            mGoBoard.invalidate();
        		        dismissDialog(DIALOG_VARIATION_STYLE_ID);
        		    }
        		});
        		dialog = builder.create();
        		break;
            case DIALOG_QUIT_GAME_ID:
	            builder.setMessage(R.string.quit_confirmation)
	            	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int id) {
	            			dismissDialog(DIALOG_QUIT_GAME_ID);
	            			//We'll come back to onStop() and onDestroy(), but that's ok.
	            			finish();
	            		}
	            	})
	            	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int id) {
	            			dismissDialog(DIALOG_QUIT_GAME_ID);
	            			if (mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE, false)) {
	            				setSystemBarVisibility(true);
	            			}
	            		}
	            	})
	            	.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
	            			if (mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE, false)) {
	            				setSystemBarVisibility(true);
	            			}
						}
					});
	            dialog = builder.create();
	            break;
            case DIALOG_DELETE_GAME_ID:
                builder.setMessage(R.string.delete_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// mGameDeleted is set before finish so that onPause skips its writes to
                    	// the removed game.
                    	mGameDeleted = true;
                    	mDbHelper.deleteGame(mGame);
                    	dismissDialog(DIALOG_DELETE_GAME_ID);
                    	finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	dismissDialog(DIALOG_DELETE_GAME_ID);
                    }
                });
                dialog = builder.create();
                break;
            default:
            	dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Rebuilds the board from empty up to node, then makes node current and loads its comment.
	 * Both scores restart at 0 because the board starts again from nothing. In playback mode,
	 * reaching mLastNode also shows the game result.
	 */
	protected void goToMoveAtNode(int node) {
		mGoBoard.clearBoardState();
		mBlackScore.setText("0");
		mWhiteScore.setText("0");
		goToMoveAtNode(mGoBoard, node);
        showVariationMarkup(node);
        mCurrentNode = node;
        if (mComment != null) {
        	mCommentText = mDbHelper.getComment(mGame, node);
        	mComment.setText(mCommentText);
        	mComment.setHint(R.string.comment_hint);
        }
        if (node == mLastNode && mMode == GoBoardView.PLAYBACK_MODE) {
        	displayResult();
        }
	} 
	/**
	 * Collects the path from node up to the root by following parent_node until -1, then replays
	 * it root first. Node 3 with parents 2 and 0 is pushed as 3, 2, 0 and replayed as 0, 2, 3, and
	 * only the last node is played with markup. The board is a parameter so getThumbnail can
	 * replay onto a separate view.
	 */
	protected void goToMoveAtNode(GoBoardView gobv, int node) {
    	long game = mGame;
		Cursor cursor;
        Stack<Integer> moves = new Stack<Integer>();
        int move = node;
        do {
        	moves.push(move);
        	cursor = mDbHelper.fetchNode(game,move);
        	move = cursor.getInt(cursor.getColumnIndexOrThrow("parent_node"));
        	cursor.close();
        } while (move != -1);
        while (!(moves.empty())) {
        	move = moves.pop();
        	boolean last = false;
        	if (moves.empty())
        		last = true;
        	cursor = mDbHelper.fetchNode(game,move);
        	playback(gobv, cursor,last);
        	cursor.close();
        }
	}
	/**
	 * Rewinds to the node on the path above the current one where a stone at (x, y) was played or
	 * set up. The board is then rebuilt from the root to that node, and the node becomes current
	 * with its comment.
	 */
	protected void rewindFromNode(int x, int y) {
    	long game = mGame;
		Cursor parents;
	    int newCurrent = -1;
	    int current = mCurrentNode;
	    Stack<Integer> moves = new Stack<Integer>();
	    String position = SGF.position(x,y);
	    int next = current;
	    // Walk up towards the root until the node where the stone at (x, y) was played or set up
	    do {
	    	// A move row whose value equals the point identifies the node. If the node has no move
	    	// row, its plain node row is opened instead, so the parent link can still be read
	    	// below.
	    	Cursor move = mDbHelper.fetchMoveNode(game, next); 
        	if (move.moveToFirst()) {
        		String s = move.getString(move.getColumnIndexOrThrow("prop_value"));
        		if (s.equals(position)) {
        			// The stone was placed by the node already shown, so nothing changes.
        			if (next == current) {
        				move.close();
        				return;
        			}
        			newCurrent = next;
        			move.close();
        			break;
        		}
        	} else {
        		move.close();
        		move = mDbHelper.fetchNode(game, next);
        	}
        	// Setup properties can also place the stone, so a node whose setup contains the point
        	// stops the walk as well.
        	if (mDbHelper.containsSetupAtNode(game, next, position)) {
        		if (next == current) {
        			move.close();
    				return;
        		}
    			newCurrent = next;
    			move.close();
    			break;
        	}
	    	next = move.getInt(move.getColumnIndexOrThrow("parent_node"));
        	move.close();
        } while (next != -1);
        // No node on the path placed a stone there, so the board is left untouched.
        if (newCurrent == -1)
        	return;
		mGoBoard.clearBoardState();
		mBlackScore.setText("0");
		mWhiteScore.setText("0");
        // After the break, next still holds the found node, so this pushes the path from it to the
        // root and replays it root first, with markup only on the found node.
        do { 
        	moves.push(next);
        	Cursor move = mDbHelper.fetchNode(game, next);
        	next = move.getInt(move.getColumnIndexOrThrow("parent_node"));
        	move.close();
        } while (next != -1);
        while (!(moves.empty())) {
        	int move = moves.pop();
        	boolean last = false;
        	if (moves.empty())
        		last = true;
        	parents = mDbHelper.fetchNode(game,move);
        	playback(mGoBoard, parents,last);
        	parents.close();
        }
        showVariationMarkup(newCurrent);
        mCurrentNode = newCurrent;
        if (mComment != null) {
        	mCommentText = mDbHelper.getComment(game, newCurrent);
        	mComment.setText(mCommentText);
        	mComment.setHint(R.string.comment_hint);
        }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mMode == GoBoardView.PLAYBACK_MODE && !mDisableNavigation) {
			if (mVolumeKeyNavigation &&
					(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					try { 
						Method startTracking = event.getClass().getMethod("startTracking"); 
						startTracking.invoke(event); 
						if (event.getRepeatCount() == 0) {
							handledAsLongPress = false;
						}
					} catch (NoSuchMethodException nsme) { 
					} catch (IllegalAccessException e) { 
					} catch (InvocationTargetException e) {
					}
				}
				return true;
			}  
		}
		return super.onKeyDown(keyCode,event);
	}
	@Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (mMode == GoBoardView.PLAYBACK_MODE && !mDisableNavigation) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mVolumeKeyNavigation) {
				handledAsLongPress = true;
				DisplayUtils.makeAppearPressed(mFastForward);
				mFastForward.performClick();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumeKeyNavigation) {
				handledAsLongPress = true;
				DisplayUtils.makeAppearPressed(mRewind);
				mRewind.performClick();
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMode == GoBoardView.COUNTING_MODE)
				undoLatestMove();
			else
				showDialog(DIALOG_QUIT_GAME_ID);
			return true;
		}
		if (mMode == GoBoardView.PLAYBACK_MODE && !mDisableNavigation) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mVolumeKeyNavigation) {
				// A plain press steps one move forward. After a long press, the key-up only clears
				// the flag.
				if (!handledAsLongPress) {
					DisplayUtils.makeAppearPressed(mNext);
					mNext.performClick();
				}  else
					handledAsLongPress = false;
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumeKeyNavigation) {
				if (!handledAsLongPress) {
					DisplayUtils.makeAppearPressed(mPrevious);
					mPrevious.performClick();
				} else
					handledAsLongPress = false;
				return true;
			}  
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Takes back the node at mCurrentNode. It reads that node's parent, deletes the node, and
	 * replays the board up to the parent. The latest move's coordinates are read before the board
	 * is cleared so the cursor can go back to that point. At the root there is nothing to undo.
	 */
	public void undoLatestMove() {
		GoBoardView gv = mGoBoard;
    	int current = mCurrentNode;
    	if (current == 0)
    		return;
    	int x = gv.getLatestMoveX();
    	int y = gv.getLatestMoveY();
		gv.clearBoardState();
		gv.setGameMode();
    	Cursor c = mDbHelper.fetchNode(mGame, current);
    	current = c.getInt(c.getColumnIndexOrThrow("parent_node"));
    	c.close();
    	mDbHelper.deleteMove(mGame, mCurrentNode);
		mBlackScore.setText("0");
		mWhiteScore.setText("0");
    	goToMoveAtNode(current);
    	gv.setCursor(x, y);
        // Undoing from counting mode restores the game buttons and the comment and hides the
        // counting row, mirroring what onGameOver did.
        if (mMode == GoBoardView.COUNTING_MODE) {
        	mMode = GoBoardView.GAME_MODE;
        	ViewGroup gb = (ViewGroup) findViewById(R.id.gameButtons);
        	gb.setVisibility(View.VISIBLE);
        	if (mComment != null)
        		mComment.setVisibility(View.VISIBLE);
        	ViewGroup cb = (ViewGroup) findViewById(R.id.countingButtons);
        	cb.setVisibility(View.GONE);
        }
	}
	/**
	 * Walks parent links up to number_of_moves times, stopping early at the root. For example, 10
	 * steps from node 4 on the chain 4, 3, 2, 1, 0 ends at 0 after four steps. The board is then
	 * rebuilt from scratch at that node.
	 */
	public void goToPreviousMoves(int number_of_moves) {
		Cursor move;
		int current = mCurrentNode;
		if (current == 0) return;
		updateCommentInDB();
		for (int i = 0; i < number_of_moves; i++) {
			move = mDbHelper.fetchNode(mGame, current);
			current = move.getInt(move.getColumnIndexOrThrow("parent_node"));
			move.close();
			if (current == 0) break;
		}
		goToMoveAtNode(current);
	}
	/**
	 * Steps forward along the first child of each node, playing each node onto the existing board
	 * instead of rebuilding it. Only the final node gets markup: that is the node reached after
	 * the requested number of steps, or the one with no children. For example, 10 steps with three
	 * nodes left plays two without markup, then plays the third with markup and stops there.
	 */
	void playFollowingMoves(int moves) {
		Cursor child, node = null;
		int id;
		int current_node = mCurrentNode;
		GoBoardView goboard = mGoBoard;
		id = current_node;
		child = mDbHelper.fetchChildrenNodeIds(mGame,id);
		// A node without children means the end of the line, so nothing is saved or changed.
		if (child == null || !(child.moveToFirst())) {
			if (child != null)
				child.close();
			return;
		}
		updateCommentInDB();
		goboard.clearMarkupState();
		goboard.clearVariationState();
		for (int i =0; i < moves; i++) {
			current_node = child.getInt(child.getColumnIndexOrThrow("node"));
			child.close();
			id = current_node;
			child = mDbHelper.fetchChildrenNodeIds(mGame,id);
			boolean show_markup = false;
			if (i == moves - 1 ||
					child == null || !child.moveToFirst()) {
				show_markup = true;
			}
			node = mDbHelper.fetchNode(mGame, current_node);
			if (node !=null && node.moveToFirst()) {
				if (show_markup) {
					playback(goboard, node, true);
					showVariationMarkup(current_node);
				} else
					playback(goboard, node, false);
				node.close();
				if (show_markup) break;
			}
		}
		mCurrentNode = current_node;
        if (mComment != null) {
        	mCommentText = mDbHelper.getComment(mGame, current_node);
        	mComment.setText(mCommentText);
        }
        // Reaching mLastNode shows the stored result, as goToMoveAtNode does in playback.
        if (current_node == mLastNode) {
        	displayResult();
        }
		if (child != null)
			child.close();
	}
	/**
	 * Turns the stored result into text. "0" or "Draw" is a draw. Otherwise the first two
	 * characters name the winner ("B+" or "W+"), and the rest is a reason or a margin: "W+R" gives
	 * the resignation message and "B+3.5" gives the winning message with 3.5 points. A bare "B+"
	 * gives the short message. Any other prefix or a shorter string shows nothing.
	 */
	void displayResult() {
    	
    	Context context = getApplicationContext();
		Resources res = context.getResources();
		CharSequence toast_text;
		String result;
		result = mDbHelper.getResult(mGame);
		int result_length = result.length();
		if (result.equals("0") || result.equals("Draw")) {
			toast_text = res.getText(R.string.draw_result).toString();
		} else {
			if (result_length < 2) return;
			String s = result.substring(0,2);
			String r = result.substring(2,result_length);
			String player = null;
			if (s.equals("B+")) {
				if (mBlackName.length() == 0)
					player = res.getText(R.string.black) + " ";
				else
					player = mBlackName.toString() + " ";
			} else if (s.equals("W+")) {
				if (mWhiteName.length() == 0)
					player = res.getText(R.string.white) + " ";
				else
					player = mWhiteName.toString() + " ";
			} else return;
			if (result_length == 2) {
				toast_text = player + res.getText(R.string.short_winning_message);
			} else if (r.equals("Resign") || r.equals("R")) {
				toast_text = player + res.getText(R.string.short_winning_message) + " " + res.getText(R.string.by_resignation);
			} else if (r.equals("Time") || r.equals("T")) {
				toast_text = player + res.getText(R.string.short_winning_message) + " " + res.getText(R.string.on_time);
			} else if (r.equals("Forfeit") || r.equals("F")) {
				toast_text = player + res.getText(R.string.short_winning_message) + " " + res.getText(R.string.by_forfeit);
			} else {
				toast_text = player + res.getText(R.string.winning_message) + " " + r + " " + res.getText(R.string.points);
			}
		}
		// An empty comment field shows the result as its hint; otherwise a long centred toast is
		// used so the comment stays readable.
		if (mCommentText.length() == 0) {
			mComment.setHint(toast_text);
		} else {
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast. makeText(context, toast_text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
    }
	/**
	 * Moves to the next sibling of the current node, wrapping from the last back to the first.
	 * With siblings 5, 8 and 12, node 8 goes to 12 and node 12 goes to 5. A node with no siblings
	 * stays put.
	 */
	void playNextVariation() {
    	int cursor_node = mCurrentNode;
    	int parent_node = mDbHelper.parentNode(mGame, cursor_node);
    	Cursor child = mDbHelper.fetchChildrenNodeIds(mGame,parent_node);
    	int next_node = cursor_node;
    	if (child != null && child.moveToFirst()) {
        	do {
    			int id = child.getInt(child.getColumnIndexOrThrow("node"));
    			if (id == cursor_node) {
    				if (!child.moveToNext()) {
    					child.moveToFirst();
    				}
    				next_node = child.getInt(child.getColumnIndexOrThrow("node"));
    				break;
    			}
    		} while (child.moveToNext());
    		child.close();
	    	if (next_node != cursor_node) {
	        	updateCommentInDB();
	    		goToMoveAtNode(next_node);
	    	}
    	}
	}
	/**
	 * Mirror of playNextVariation, scanning from the end: with siblings 5, 8 and 12, node 5 wraps
	 * to 12.
	 */
	void playPreviousVariation() {
    	int cursor_node = mCurrentNode;
    	int parent_node = mDbHelper.parentNode(mGame, cursor_node);
    	Cursor next = mDbHelper.fetchChildrenNodeIds(mGame,parent_node);
    	int next_node = cursor_node;
    	if (next != null && next.moveToLast()) {
    		do {
    			int id = next.getInt(next.getColumnIndexOrThrow("node"));
    			if (id == cursor_node) {
    				if (!next.moveToPrevious()) {
    					next.moveToLast();
    				}
    				next_node = next.getInt(next.getColumnIndexOrThrow("node"));
    				break;
    			}
    		} while (next.moveToPrevious());
    		next.close();
	    	if (next_node != cursor_node) {
	        	updateCommentInDB();
	    		goToMoveAtNode(next_node);
	    	}
    	}
	}
	/**
	 * Marks on the board the moves that are alternatives to the shown line, either the node's
	 * children or its siblings, depending on mVariationNodes. A single candidate, which is the
	 * main continuation or the node itself, draws nothing.
	 */
	protected void showVariationMarkup(int move_node) {
    	long game = mGame;
		Cursor child = null;
		if (!mDisplayVariations) return;
		if (mVariationNodes == 0) {
			child = mDbHelper.fetchChildrenNodeIds(game,move_node);
		} else {
			int parent_node = mDbHelper.parentNode(game, move_node);
	    	child = mDbHelper.fetchChildrenNodeIds(game,parent_node);
		}
		if (!child.moveToFirst()) {
			child.close();
			return;
		}
		if (child.isLast()) {
			child.close();
			return;
		}
		do {
			int cursor_node = child.getInt(child.getColumnIndexOrThrow("node"));
			// continue inside a do-while still evaluates moveToNext, so the loop moves past the
			// shown node itself.
			if (cursor_node == move_node)
				continue;
			else {
				Cursor move = mDbHelper.fetchMoveNode(game, cursor_node);
				if (move.moveToFirst()) {
					String s = move.getString(move.getColumnIndexOrThrow("prop_value"));
					mGoBoard.setVariation(s);
				}
				move.close();
			}	
		} while (child.moveToNext());
		child.close();
	}
	/**
	 * Applies every property row of one node to the board. The cursor must already be on a row,
	 * since the row is read before advancing. Setup, turn and move properties always apply;
	 * territory, labels and shape markup apply only when show_markup is set. An empty B or W value
	 * is a pass.
	 */
	protected void playback(GoBoardView gv, Cursor move, boolean show_markup) {
		String prop, prop_value;
		do {
			prop = move.getString(move.getColumnIndexOrThrow("prop"));
			prop_value = move.getString(move.getColumnIndexOrThrow("prop_value"));

			if (prop.equals("TW") && show_markup) {
				gv.setWhiteTerritory(prop_value);
			} else if (prop.equals("TB") && show_markup) {
				gv.setBlackTerritory(prop_value);
			} else if (prop.equals ("AB")) {
				gv.setBlackStones(prop_value);
			} else if (prop.equals("AW")) {
				gv.setWhiteStones(prop_value);
			} else if (prop.equals("AE")) {
				gv.setEmptyPoints(prop_value);
			} else if (prop.equals("LB") && show_markup) {			
				gv.setLabel(prop_value);
			} else if (prop.equals("CR") && show_markup) {
				gv.setCircles(prop_value);
			} else if (prop.equals("MA") && show_markup) {
				gv.setCrosses(prop_value);
			} else if (prop.equals("SL") && show_markup) {
				gv.setSelected(prop_value);
			} else if (prop.equals("SQ") && show_markup) {
				gv.setSquares(prop_value);
			} else if (prop.equals("TR") && show_markup) { 
				gv.setTriangles(prop_value);
			} else if (prop.equals("PL")) { 
				if (prop_value.equals("B")) {
					gv.setBlackTurn();
				} else if (prop_value.equals("W")) {
					gv.setWhiteTurn();
				}
			} else {
				int color;
				if (prop.equals("B"))
					color = GoBoardView.black;
				else if (prop.equals("W")) {
					color = GoBoardView.white;
				} else continue;
				if (prop_value.equals("")) {
					gv.passMove(color, show_markup);
				} else {

					gv.SGFplayMove(SGF.getColumn(prop_value), SGF.getRow(prop_value), color);
				}
			}
		} while (move.moveToNext());
		gv.invalidate();
	}
	/**
	 * Replays the node onto a separate board so the visible one is unchanged, building a new view
	 * from the static size, handicap and mode when none is held.
	 */
	private Bitmap getThumbnail(int node) {
		GoBoardView gv = mThumbnailGoBoard;
		if (gv == null)
			gv = new GoBoardView(getApplicationContext(), mBoardSize, mHandicap, mMode);
		else
			gv.clearBoardState();
		goToMoveAtNode(gv,node);
		return gv.getThumbnail();
	}
	/**
	 * Styles 1 and 3 set sibling marking and styles 2 and 3 hide markup; the two tests are
	 * independent, so style 3 does both. No stored style keeps the field defaults of children
	 * marked and shown.
	 */
	private void getVariationStyle(long game) {

		String style_string = mDbHelper.getVariationStyle(game);
		if (style_string.equals("")) return;
		int style = Integer.parseInt(style_string);
		// Styles 1 and 3 show the variations of the current node, styles 2 and 3 hide the markup
		if (style == 1 || style == 3) {
			mVariationNodes = 1;
		} if (style == 2 || style == 3) {
			mDisplayVariations = false;			
		}
	}
	/**
	 * Writes the field's text to the current node only when it differs from the text last loaded
	 * or saved. It must run before mCurrentNode changes, or the edit would be saved on the wrong
	 * node.
	 */
	private void updateCommentInDB() {
		if (mComment == null) return;
		String comment = mComment.getText().toString();
		if (!comment.equals(mCommentText)) {
			mDbHelper.setComment(mGame, mCurrentNode, comment);
			mCommentText = comment;
		}
	}
	/**
	 * Switches to review after the game ends: hides the counting and game rows, shows the comment
	 * and the playback row, and sets mLastNode so that reaching it shows the result.
	 */
	protected void setPlaybackMode() {
        mMode = GoBoardView.PLAYBACK_MODE;
  		mGoBoard.setPlaybackMode();
  		mGoBoard.invalidate();
    	ViewGroup  Layout = (ViewGroup) findViewById(R.id.countingButtons);
    	Layout.setVisibility(View.GONE);
    	Layout = (ViewGroup) findViewById(R.id.gameButtons);
    	Layout.setVisibility(View.GONE);
    	if (mComment != null)
    		mComment.setVisibility(View.VISIBLE);
    	Layout = (ViewGroup) findViewById(R.id.playbackButtons);
    	Layout.setVisibility(View.VISIBLE);     
		mNext.requestFocus();
		mLastNode = mDbHelper.lastNodeInVariation(mGame, 0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_QUIT_ID, 0, R.string.quit_game);
		if (mDbHelper.hasNoResultSet(mGame)) {
			menu.add(0, MENU_RESUME_ID, 0, R.string.resume_game);
		}
		menu.add(0, MENU_DELETE_ID, 0, R.string.delete_game);
		menu.add(0, MENU_EXPORT_SGF_ID, 0, R.string.export_game_short);
		menu.add(0, MENU_VARIATIONS_ID, 0, R.string.variations);
		menu.add(0, MENU_SETTINGS_ID, 0, R.string.settings);
		return true;
	}
    /**
     * Closing the menu panel re-applies the fullscreen system UI flags when that setting is on.
     */
    @Override
    public void onPanelClosed(int featureId, Menu menu) {
    	if (mSettings.getBoolean(Settings.KEY_FULLSCREEN_MODE, false)) {
			setSystemBarVisibility(true);
		}
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_QUIT_ID:
			finish();
			return true;
		case MENU_RESUME_ID:
        	// Any earlier dialog with the same tag is removed in the same transaction, so only one
        	// dialog is shown.
        	FragmentManager fm = getSupportFragmentManager();
        	FragmentTransaction ft = fm.beginTransaction();
        	Fragment dialog = fm.findFragmentByTag("mark_as_unfinished");
            if (dialog != null) {
                ft.remove(dialog);
            }
            ft.addToBackStack(null);
            MarkAsUnfinishedDialog.newInstance(mGame, true).show(ft, "mark_as_unfinished");   		
			return true;
		case MENU_DELETE_ID:
			showDialog(DIALOG_DELETE_GAME_ID);
			return true;        
		case MENU_EXPORT_SGF_ID:
			fm = getSupportFragmentManager();
        	ft = fm.beginTransaction();
        	Fragment newFragment = fm.findFragmentByTag("edit_filename");
            if (newFragment != null) {
                ft.remove(newFragment);
            }
            ft.addToBackStack(null);
            
			// Without storage permission, the export dialog waits for the request result, which
			// onResume acts on.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_WRITE_PERMISSION);
			} else {
				EditExportFilenameDialog.showExportFilenameDialog(this, mGame, mDbHelper.getGameName(mGame));
			}
			
			return true;
		case MENU_VARIATIONS_ID:
			showDialog(DIALOG_VARIATION_STYLE_ID);
			return true; 
		case MENU_SETTINGS_ID:
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
			return true;
		}
		return false;
	}
	private void showExportFilenameDialog(long game) {
    	String filename = mDbHelper.getGameName(game);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
		EditExportFilenameDialog.newInstance(this, game, filename).show(ft, "edit_filename");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 0 && permissions.length == 0) return;
		if ( requestCode == REQUEST_WRITE_PERMISSION ) {
			mPermissionRequested = true;
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mPermissionGranted = true;
			} else {
				mPermissionGranted = false;
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
