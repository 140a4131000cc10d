/*
 * Plays games through the Driver helpers and checks the rules the board enforces, the input paths
 * that place a stone, and what reaches the database. Moves alternate from Black unless a handicap
 * says otherwise. Each test finds its stored game through the "game" extra of the activity's
 * intent, read by id(). Several tests close a dialog with Driver.press before checking which
 * button row is visible.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.elriRia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	static String score(PlayLocalGame game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Gives -1 when the intent carries no game id.
	 */
	static long id(PlayLocalGame game) {
		return game.getIntent().getLongExtra("game", -1);
	}

	@Test
	public void capturesTakeStonesAndKoAndSuicideAreRefused() {
		PlayLocalGame game = Driver.newGame(R.id.nineButton);
		GoBoardView board = Driver.board(game);
		// White's stone at 2,2 ends up with Black on 2,1, 1,2 and 2,3, so Black's last move at 3,2
		// takes it and scores 1. That black stone has White on its other three sides, which makes
		// 2,2 a ko.
		int[][] moves = {{2, 1}, {3, 1}, {1, 2}, {2, 2}, {2, 3}, {4, 2}, {9, 9}, {3, 3}, {3, 2}};
		for (int[] move : moves)
			Driver.play(game, move[0], move[1]);
		assertEquals(GoBoardView.empty, board.mBoard[2][2]);
		assertEquals("1", score(game, R.id.blackScore));
		// white may not take back the ko at once, nor fill its own last liberty
		Driver.play(game, 2, 2);
		// 1,1 has Black on 2,1 and 1,2, so a white stone there would have no liberty.
		Driver.play(game, 1, 1);
		assertEquals(GoBoardView.empty, board.mBoard[2][2]);
		assertEquals(GoBoardView.empty, board.mBoard[1][1]);
		// Still nine stored moves, so neither refused attempt added a node.
		assertEquals(9, Driver.db().latestNode(id(game)));
		// once white has played elsewhere, the ko may be taken back
		Driver.play(game, 8, 8);
		Driver.play(game, 7, 7);
		// After White at 8,8 and Black at 7,7, White's 2,2 is legal and removes the black stone at
		// 3,2.
		Driver.play(game, 2, 2);
		assertEquals(GoBoardView.white, board.mBoard[2][2]);
		assertEquals(GoBoardView.empty, board.mBoard[3][2]);
	}

	@Test
	public void doubleTapAndDpadCentrePlayAStone() {
		PlayLocalGame game = Driver.newGame(R.id.nineButton);
		GoBoardView board = Driver.board(game);
		long time = SystemClock.uptimeMillis();
		// The first down and up at 3,4 leave the point empty; only the second tap, 150 ms after
		// the first, plays Black there.
		Driver.touch(board, MotionEvent.ACTION_DOWN, time, 3, 4);
		Driver.touch(board, MotionEvent.ACTION_UP, time + 50, 3, 4);
		assertEquals(GoBoardView.empty, board.mBoard[3][4]);
		Driver.touch(board, MotionEvent.ACTION_DOWN, time + 150, 3, 4);
		Driver.touch(board, MotionEvent.ACTION_UP, time + 200, 3, 4);
		assertEquals(GoBoardView.black, board.mBoard[3][4]);
		// The D-pad moves the cursor from 3,4 to 4,4, and the centre key plays White there.
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(GoBoardView.white, board.mBoard[4][4]);
		// the key stands for a tap on Play, which shows pressed for a moment
		View play = game.findViewById(R.id.buttonPlay);
		assertTrue(play.isPressed());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(play.isPressed());
		// Two stones were placed, so two nodes were stored.
		assertEquals(2, Driver.db().latestNode(id(game)));
	}

	@Test
	public void passToastsUndoRemovesTheMoveAndCommentsStayWithTheirMove() {
		PlayLocalGame game = Driver.newGame(R.id.nineButton);
		long id = id(game);
		EditText comment = (EditText) game.findViewById(R.id.commentZone);
		Driver.play(game, 5, 5);
		comment.setText("centre");
		Driver.play(game, 3, 3);
		// The next move clears the comment field; the text stays with node 1, where it was typed.
		assertEquals("", comment.getText().toString());
		game.findViewById(R.id.buttonPass).performClick();
		assertEquals("Black passes.", ShadowToast.getTextOfLatestToast());
		// Two undos remove the pass and 3,3, leaving node 1 current, so its stored comment shows
		// again.
		game.findViewById(R.id.buttonUndo).performClick();
		game.findViewById(R.id.buttonUndo).performClick();
		assertEquals(GoBoardView.empty, Driver.board(game).mBoard[3][3]);
		assertEquals(1, Driver.db().latestNode(id));
		assertEquals("centre", comment.getText().toString());
		assertEquals("centre", Driver.db().getComment(id, 1));
	}

	@Test
	public void resignationIsStoredForTheOtherSideAndTheGameTurnsToPlayback() {
		PlayLocalGame game = Driver.newGame(R.id.nineButton);
		Driver.play(game, 5, 5);
		game.findViewById(R.id.buttonResign).performClick();
		// After Black's stone it is White's turn, so confirming the dialog makes White the side
		// that resigns.
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog resigned = Driver.dialog();
		assertEquals("White resigned. Black wins.", shadowOf(resigned).getMessage().toString());
		assertEquals("B+R", Driver.db().getResult(id(game)));
		// Closing the result dialog swaps the game buttons for playback buttons, and a board image
		// is stored.
		Driver.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, game.findViewById(R.id.playbackButtons).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.gameButtons).getVisibility());
		assertTrue(Driver.db().hasImage(id(game)));
	}

	@Test
	public void twoPassesCountTheGameAndTheResultIncludesKomi() {
		TabSelection tabs = Driver.newGameTab();
		tabs.findViewById(R.id.nineButton).performClick();
		// On 9x9 two komi steps lead to the W+1.5 asserted below, which means komi 6.5: White's 5
		// plus 6.5 against Black's 10.
		tabs.findViewById(R.id.komi_plus).performClick();
		tabs.findViewById(R.id.komi_plus).performClick();
		tabs.findViewById(R.id.launch).performClick();
		PlayLocalGame game = Driver.started(tabs).get();
		long id = id(game);
		// black walls off 10 points in the top left corner, white 5 on the bottom edge
		int[][] moves = {{1, 3}, {5, 8}, {2, 3}, {6, 8}, {3, 3}, {7, 8}, {4, 3}, {8, 8}, {5, 3},
				{9, 8}, {6, 1}, {4, 9}, {6, 2}};
		for (int[] move : moves)
			Driver.play(game, move[0], move[1]);
		game.findViewById(R.id.buttonPass).performClick();
		game.findViewById(R.id.buttonPass).performClick();
		// Closing the dialog after the second pass starts counting, which must show the territory
		// walled off by each side.
		Driver.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, game.findViewById(R.id.countingButtons).getVisibility());
		assertEquals("10", score(game, R.id.blackScore));
		assertEquals("5", score(game, R.id.whiteScore));
		// Back leaves counting by taking back the second pass
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, game.findViewById(R.id.gameButtons).getVisibility());
		// 13 moves and the first pass make 14 nodes, so the second pass was removed.
		assertEquals(14, Driver.db().latestNode(id));
		game.findViewById(R.id.buttonPass).performClick();
		Driver.press(DialogInterface.BUTTON_NEUTRAL);
		// marking the white wall dead gives its area to black; marking it again takes that back
		Driver.board(game).setCursor(9, 8);
		game.findViewById(R.id.buttonMarkStones).performClick();
		// Only a change is checked after the first press; the second press must restore both
		// counts exactly.
		assertFalse("10".equals(score(game, R.id.blackScore)));
		game.findViewById(R.id.buttonMarkStones).performClick();
		assertEquals("10", score(game, R.id.blackScore));
		assertEquals("5", score(game, R.id.whiteScore));

		game.findViewById(R.id.buttonFinish).performClick();
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog end = Driver.dialog();
		// Finishing confirms the count of 10 against 5 plus komi.
		assertEquals("White wins by 1.5 points.", shadowOf(end).getMessage().toString());
		GoDbAdapter db = Driver.db();
		assertEquals("W+1.5", db.getResult(id));
		Driver.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, game.findViewById(R.id.playbackButtons).getVisibility());
		// The stored SGF keeps the counted territory as TB and TW point lists in SGF letters.
		assertTrue(db.gameToSGF(id).contains("TB[aa][ab][ba][bb][ca][cb][da][db][ea][eb]TW[ei][fi][gi][hi][ii]"));
	}

	@Test
	public void aGameLeftUnfinishedResumesFromTheListAtItsLatestMove() {
		TabSelection tabs = Driver.newGameTab();
		tabs.findViewById(R.id.launch).performClick();
		ActivityController<PlayLocalGame> first = Driver.started(tabs);
		long id = id(first.get());
		Driver.play(first.get(), 4, 4);
		Driver.play(first.get(), 16, 16);
		// Back and a confirmed dialog leave the game, and the controller then tears the activity
		// down.
		first.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		first.pause().stop().destroy();
		assertTrue(Driver.db().hasImage(id));

		ActivityController<TabSelection> list = Driver.tabs();
		ListView games = (ListView) list.get().findViewById(android.R.id.list);
		assertEquals(1, games.getCount());
		// The only saved game is listed as unfinished.
		assertEquals("Unfinished", ((TextView) games.getChildAt(0).findViewById(R.id.result)).getText().toString());
		PlayLocalGame again = Driver.fromList(id).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.gameButtons).getVisibility());
		assertEquals(GoBoardView.black, Driver.board(again).colorOfNextMove());
		assertEquals(GoBoardView.white, Driver.board(again).mBoard[16][16]);
		Driver.play(again, 10, 10);
		// The new move's parent is node 2, so play resumed from the latest stored move.
		assertEquals(2, Driver.db().parentNode(id, 3));
	}
}
