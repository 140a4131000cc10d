/*
 * Drives the New game tab through its buttons to check how board size, handicap and komi affect
 * each other. The last step launches a game and checks both the board shown and the stored game.
 * The text and click helpers read and press the tab's views by id, and each test starts from
 * Driver.newGameTab().
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.elriRia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

	static String text(TabSelection tabs, int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	/**
	 * Presses the view the given number of times; a count of 0 presses nothing.
	 */
	static void click(TabSelection tabs, int id, int times) {
		for (int i = 0; i < times; i++)
			tabs.findViewById(id).performClick();
	}

	@Test
	public void launchStoresTheOptionsAndOpensTheBoardWithWhiteToMove() {
		TabSelection tabs = Driver.newGameTab();
		// 13x13 with no handicap resets komi to 5.5. Two handicap presses then give 3 stones, and
		// one half-point komi step gives the stored komi of 1.
		click(tabs, R.id.thirteenButton, 1);
		assertEquals("5.5", text(tabs, R.id.komi));
		click(tabs, R.id.handicap_plus, 2);
		click(tabs, R.id.komi_plus, 1);
		((EditText) tabs.findViewById(R.id.whiteName)).setText("Lee");
		click(tabs, R.id.launch, 1);
		PlayLocalGame game = Driver.started(tabs).get();

		GoBoardView board = Driver.board(game);
		// mBoardSize is static, so it is read from the class and holds the size of the board last
		// set up.
		assertEquals(13, GoBoardView.mBoardSize);
		// the three handicap stones of 13x13: top right, bottom left, bottom right
		assertEquals(GoBoardView.black, board.mBoard[10][4]);
		assertEquals(GoBoardView.black, board.mBoard[4][10]);
		assertEquals(GoBoardView.black, board.mBoard[10][10]);
		// The fourth star point stays empty, so exactly three stones were placed, and with a
		// handicap White moves next.
		assertEquals(GoBoardView.empty, board.mBoard[4][4]);
		assertEquals(GoBoardView.white, board.colorOfNextMove());
		assertEquals("Black", ((TextView) game.findViewById(R.id.blackName)).getText().toString());
		assertEquals("Lee", ((TextView) game.findViewById(R.id.whiteName)).getText().toString());
		assertEquals(android.view.View.VISIBLE, game.findViewById(R.id.gameButtons).getVisibility());
		assertTrue(board.getWidth() > 0 && board.getWidth() == board.getHeight());

		GoDbAdapter db = Driver.db();
		// The stored game's id travels as the "game" extra; -1 comes back only if it is missing.
		long id = game.getIntent().getLongExtra("game", -1);
		assertEquals("1", db.getKomi(id).toString());
		assertEquals(3, db.getHandicap(id));
		assertTrue(db.isGameUnfinished(id));
	}

	@Test
	public void komiStepsByHalfPointsAndStopsAtItsBounds() {
		TabSelection tabs = Driver.newGameTab();
		// Steps are half a point: one plus gives 7 and three minus give 5.5, so the tab started at
		// 6.5.
		click(tabs, R.id.komi_plus, 1);
		assertEquals("7", text(tabs, R.id.komi));
		click(tabs, R.id.komi_minus, 3);
		assertEquals("5.5", text(tabs, R.id.komi));
		((EditText) tabs.findViewById(R.id.komi)).setText(SGF.MAXIMUM_KOMI.toString());
		// At SGF.MAXIMUM_KOMI a further plus must leave the field unchanged.
		click(tabs, R.id.komi_plus, 1);
		assertEquals(SGF.MAXIMUM_KOMI.toString(), text(tabs, R.id.komi));
		((EditText) tabs.findViewById(R.id.komi)).setText("-49.5");
		// Two steps down from -49.5 must stop at SGF.MINIMUM_KOMI, not go below it.
		click(tabs, R.id.komi_minus, 2);
		assertEquals(SGF.MINIMUM_KOMI.toString(), text(tabs, R.id.komi));
	}

	@Test
	public void handicapButtonsSetTheHandicapKomiAndFollowTheBoardSize() {
		TabSelection tabs = Driver.newGameTab();
		// From no handicap, one press goes straight to 2 stones and switches komi to
		// SGF.HANDICAP_KOMI; one press down from 2 goes straight back to 0.
		click(tabs, R.id.handicap_plus, 1);
		assertEquals("2", text(tabs, R.id.handicap));
		assertEquals(SGF.HANDICAP_KOMI.toString(), text(tabs, R.id.komi));
		// Ten presses stop at 9 on 19x19, and two down give 7. Choosing 9x9 then lowers it to 5,
		// and the plus after that shows 5 is the top there.
		click(tabs, R.id.handicap_plus, 10);
		assertEquals("9", text(tabs, R.id.handicap));
		click(tabs, R.id.handicap_minus, 2);
		click(tabs, R.id.nineButton, 1);
		assertEquals("5", text(tabs, R.id.handicap));
		assertEquals(SGF.HANDICAP_KOMI.toString(), text(tabs, R.id.komi));
		click(tabs, R.id.handicap_plus, 1);
		assertEquals("5", text(tabs, R.id.handicap));
		click(tabs, R.id.handicap_minus, 3);
		assertEquals("2", text(tabs, R.id.handicap));
		click(tabs, R.id.handicap_minus, 1);
		assertEquals("0", text(tabs, R.id.handicap));
		// Back at 0 stones, komi returns to the small-board default, and 19x19 then restores the
		// full default.
		assertEquals(SGF.SMALL_BOARD_DEFAULT_KOMI.toString(), text(tabs, R.id.komi));
		click(tabs, R.id.nineteenButton, 1);
		assertEquals(SGF.DEFAULT_KOMI.toString(), text(tabs, R.id.komi));
	}
}
