/*
 * Imports a finished SGF game that opens in playback mode, then checks how buttons, long presses,
 * taps on stones and volume keys move through it. The variation-marker setting is also checked,
 * along with a reopened game keeping it. openGame builds the same game text before each test, and
 * latest() reports the coordinates of the board's current move. The last test swaps in an adapter
 * that keeps every node cursor it hands out, so it can check that stepping and tapping close them.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.elriRia.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Set by openGame; tests that rebuild the activity replace it.
	 */
	PlayLocalGame game;

	/**
	 * A finished game of 25 moves on points that never touch, the k-th at (2((k-1) mod 5)+1,
	 * 2((k-1) div 5)+1), then two moves of the main line and a variation beside them.
	 */
	@Before
	public void openGame() throws Exception {
		StringBuilder sgf = new StringBuilder("(;GM[1]FF[4]SZ[9]RE[B+3.5]");
		for (int k = 1; k <= 25; k++)
			sgf.append(k % 2 == 1 ? ";B[" : ";W[").append(SGF.position(2 * ((k - 1) % 5) + 1, 2 * ((k - 1) / 5) + 1)).append(']');
		// After move 25 the main line goes on with W[ba] at 2,1 and B[da] at 4,1; the second
		// branch is W[bc] at 2,3.
		sgf.append("(;W[ba];B[da])(;W[bc]))");
		Driver.tabs();
		Intent opened = Driver.importFile(sgf.toString());
		assertEquals(GoBoardView.PLAYBACK_MODE, opened.getIntExtra(GoBoardView.KEY_MODE, -1));
		game = Robolectric.buildActivity(PlayLocalGame.class, opened).setup().get();
	}

	String latest() {
		GoBoardView board = Driver.board(game);
		return board.getLatestMoveX() + "," + board.getLatestMoveY();
	}

	void press(int button, boolean longPress) {
		if (longPress)
			game.findViewById(button).performLongClick();
		else
			game.findViewById(button).performClick();
	}

	@Test
	public void buttonsStepThroughTheGameAndTheEndShowsTheResult() {
		press(R.id.buttonNext, false);
		assertEquals("1,1", latest());
		// One fast-forward press steps ten moves, from move 1 at 1,1 to move 11 at 1,5; Previous
		// then reaches move 10 at 9,3.
		press(R.id.buttonFastForward, false);
		assertEquals("1,5", latest());
		press(R.id.buttonPrevious, false);
		assertEquals("9,3", latest());
		// A long press goes to the end of the main line, B[da] at 4,1, where RE[B+3.5] shows as
		// the comment hint.
		press(R.id.buttonFastForward, true);
		assertEquals("4,1", latest());
		assertEquals("Black wins by 3.5 points.", ((EditText) game.findViewById(R.id.commentZone)).getHint().toString());
		// Rewind steps back ten, from node 27 to move 17 at 3,7; a long press returns to before
		// the first move.
		press(R.id.buttonRewind, false);
		assertEquals("3,7", latest());
		press(R.id.buttonRewind, true);
		assertEquals(GoBoardView.empty, Driver.board(game).mBoard[1][1]);
	}

	@Test
	public void variationsAreReachedByButtonsAndTapsAndTheirStyleIsKept() {
		GoBoardView board = Driver.board(game);
		press(R.id.buttonFastForward, true);
		// Previous from the end reaches W[ba] at 2,1, the first child of move 25, and its sibling
		// is W[bc] at 2,3.
		press(R.id.buttonPrevious, false);
		press(R.id.buttonNextVariation, false);
		assertEquals("2,3", latest());
		press(R.id.buttonPreviousVariation, false);
		assertEquals("2,1", latest());
		// a tap on a stone goes back to the move that played it
		Driver.tap(board, 5, 1);
		assertEquals("5,1", latest());
		press(R.id.buttonFastForward, true);
		press(R.id.buttonPrevious, false);
		press(R.id.buttonPrevious, false);
		// Two steps back from the end reach move 25, whose other child at 2,3 is marked with a
		// circle; tapping it enters that branch.
		assertEquals(GoBoardView.circle, board.mVariation[2][3]);
		Driver.tap(board, 2, 3);
		assertEquals("2,3", latest());

		press(R.id.buttonPrevious, false);
		// Picking the menu item and the dialog's third entry stores variation style "2", under
		// which the marker is gone; the game reopened from the list keeps it.
		shadowOf(game).clickMenuItem(Menu.FIRST + 3);
		shadowOf(Driver.dialog()).clickOnItem(2);
		assertEquals(GoBoardView.empty, board.mVariation[2][3]);
		long id = game.getIntent().getLongExtra("game", -1);
		assertEquals("2", Driver.db().getVariationStyle(id));
		game = Driver.fromList(id).get();
		press(R.id.buttonFastForward, true);
		press(R.id.buttonPrevious, false);
		press(R.id.buttonPrevious, false);
		assertEquals(GoBoardView.empty, Driver.board(game).mVariation[2][3]);
	}

	@Test
	public void volumeKeysStepThroughTheGameOnlyWithTheirSetting() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// Without the setting, volume up leaves the board before the first move.
		assertFalse(Driver.board(game).hasStone(1, 1));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Settings.KEY_NAVIGATION_WITH_VOLUME_KEYS, true).commit();
		// The activity is rebuilt after the preference is written, and the new one must honour it.
		game = Robolectric.buildActivity(PlayLocalGame.class, game.getIntent()).setup().get();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("1,1", latest());
		long time = android.os.SystemClock.uptimeMillis();
		game.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0));
		// A repeat flagged FLAG_LONG_PRESS acts as one fast-forward, ten moves from 1,1 to 1,5;
		// volume down then steps back to 9,3.
		game.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 1,
				0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		game.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, 0));
		assertEquals("1,5", latest());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("9,3", latest());
	}

	/**
	 * Gives the game an adapter that keeps each node cursor that it hands out.
	 */
	static List<Cursor> keepCursors(PlayLocalGame game) throws Exception {
		final List<Cursor> cursors = new ArrayList<Cursor>();
		// Overrides the three node queries so that each cursor is recorded before it is returned.
		GoDbAdapter keeping = new GoDbAdapter(game) {
			Cursor keep(Cursor cursor) {
				cursors.add(cursor);
				return cursor;
			}
			@Override public Cursor fetchNode(long game, int node) { return keep(super.fetchNode(game, node)); }
			@Override public Cursor fetchMoveNode(long game, int node) { return keep(super.fetchMoveNode(game, node)); }
			@Override public Cursor fetchChildrenNodeIds(long game, int node) { return keep(super.fetchChildrenNodeIds(game, node)); }
		};
		keeping.open();
		// Reflection swaps the opened adapter into the private mDbHelper field, so the game's
		// later node queries go through it.
		Field helper = PlayLocalGame.class.getDeclaredField("mDbHelper");
		helper.setAccessible(true);
		helper.set(game, keeping);
		return cursors;
	}

	@Test
	public void steppingAndTappingCloseTheirCursors() throws Exception {
		game = Robolectric.buildActivity(PlayLocalGame.class,
				Driver.importFile("(;SZ[9]RE[B+R]AB[ee];B[aa];W[bb])")).setup().get();
		List<Cursor> cursors = keepCursors(game);
		GoBoardView board = Driver.board(game);
		// the root's own setup stone, a move with one child, the end, and the current move's stone
		Driver.tap(board, 5, 5);
		press(R.id.buttonNext, false);
		press(R.id.buttonFastForward, true);
		press(R.id.buttonNext, false);
		Driver.tap(board, 2, 2);
		assertEquals("2,2", latest());
		// Every cursor handed out during those steps must have been closed by the game.
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
	}
}
