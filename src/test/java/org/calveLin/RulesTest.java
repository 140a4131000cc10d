/*
 * Checks the game model below the screens: half-point numbers, SGF point and file naming, handicap
 * placement, the stored move tree and setup lookup. The handicap, tree and setup tests work
 * through the adapter from Driver.db(). The setup test reads from a game imported through the tab
 * screen.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void realNumbersCountInHalfPoints() {
		// Each value prints back as written: whole numbers have no fraction and halves keep one
		// decimal.
		for (String value : new String[] {"6.5", "0", "-2.5", "7", "0.5", "-0.5"})
			assertEquals(value, SGF.Real.parseReal(value).toString());
		assertEquals("6.5", SGF.Real.parseReal(" 6.50 ").toString());
		SGF.Real white = new SGF.Real(5);
		// add changes the receiver and returns it, so 5 plus SGF.DEFAULT_KOMI reads 11.5, and
		// subtracting 10 then leaves 1.5.
		assertSame(white, white.add(SGF.DEFAULT_KOMI));
		assertEquals("11.5", white.toString());
		assertEquals("1.5", white.substract(new SGF.Real(10)).toString());
		assertEquals("-3.5", new SGF.Real(-3).substract(SGF.HALF_POINT_KOMI).toString());
		assertTrue(SGF.Real.parseReal("0.5").isGreater(new SGF.Real(0)));
		// isGreater is strict, so equal values give false.
		assertFalse(new SGF.Real(7).isGreater(SGF.Real.parseReal("7")));
	}

	@Test
	public void pointsAndFileNamesFollowSgf() {
		assertEquals("aa", SGF.position(1, 1));
		assertEquals("dp", SGF.position(4, 16));
		// For a range such as dp:ef, the first point is read: d is column 4 and p is row 16.
		assertEquals(4, SGF.getColumn("dp:ef"));
		assertEquals(16, SGF.getRow("dp:ef"));
		// The extension is added only when it is missing.
		assertEquals("game.sgf", SGF.checkFileExtension("game"));
		assertEquals("game.sgf", SGF.checkFileExtension("game.sgf"));
	}

	/**
	 * Creates a game, adds the handicap and returns the root's AB value, with the stones joined by
	 * "][". The do-while reads a row before moving, so the cursor from fetchNode must already
	 * stand on its first row.
	 */
	static String handicap(int stones, int size) {
		GoDbAdapter db = Driver.db();
		long game = db.createGame("", "", size);
		db.addHandicap(game, stones, size);
		assertEquals(stones, db.getHandicap(game));
		Cursor root = db.fetchNode(game, 0);
		String setup = "";
		do {
			if (root.getString(0).equals("AB"))
				setup = root.getString(1);
		} while (root.moveToNext());
		root.close();
		return setup;
	}

	@Test
	public void handicapStonesStandOnTheStarPoints() {
		// On 19x19 the two opposite corners come first, then the other two. An odd count adds the
		// centre, and larger counts add side points.
		assertEquals("pd][dp", handicap(2, 19));
		assertEquals("pd][dp][pp][dd", handicap(4, 19));
		assertEquals("pd][dp][pp][dd][jj", handicap(5, 19));
		assertEquals("pd][dp][pp][dd][dj][pj][jj", handicap(7, 19));
		assertEquals("pd][dp][pp][dd][dj][pj][jd][jp", handicap(8, 19));
		assertEquals("jd][dj][jj][dd][dg][jg][gd][gj][gg", handicap(9, 13));
		assertEquals("gc][cg][gg][cc][ee", handicap(5, 9));
	}

	/**
	 * Joins the node column of each row with spaces and closes the cursor; starting with
	 * moveToNext visits every row.
	 */
	static String nodes(Cursor cursor) {
		StringBuilder nodes = new StringBuilder();
		while (cursor.moveToNext())
			nodes.append(cursor.getInt(cursor.getColumnIndexOrThrow("node"))).append(' ');
		cursor.close();
		return nodes.toString().trim();
	}

	@Test
	public void theMoveTreeKeepsItsOrderAndLosesWholeBranches() {
		GoDbAdapter db = Driver.db();
		long game = db.createGame("Ann", "Bob", 9);
		// main is node 1, second 2, variation 3 and the pass 4; the last move, a second child of
		// the root, is node 5.
		int main = db.storeMove(game, 0, 3, 3, GoBoardView.black);
		int second = db.storeMove(game, main, 4, 4, GoBoardView.white);
		int variation = db.storeMove(game, main, 5, 5, GoBoardView.white);
		int pass = db.passMove(game, variation, GoBoardView.black);
		db.storeMove(game, 0, 4, 4, GoBoardView.black);
		assertEquals(5, db.latestNode(game));
		assertEquals("2 3", nodes(db.fetchChildrenNodeIds(game, main)));
		// From the root the line runs through main to second, and from variation it ends at the
		// pass.
		assertEquals(second, db.lastNodeInVariation(game, 0));
		assertEquals(pass, db.lastNodeInVariation(game, variation));
		// Point 4,4 is dd and was played by nodes 2 and 5, but only node 5 is a child of the root.
		assertEquals("2 5", nodes(db.movesPlayedAtIntersection(game, "dd")));
		assertEquals("5", nodes(db.childrenMovesPlayedAtIntersection(game, 0, "dd")));
		Cursor passed = db.fetchMoveNode(game, pass);
		assertTrue(passed.moveToFirst());
		// A pass is stored with an empty move value.
		assertEquals("", passed.getString(0));
		passed.close();

		// Deleting variation also drops its pass, while the latest node stays 5.
		db.deleteMove(game, variation);
		assertEquals("2", nodes(db.fetchChildrenNodeIds(game, main)));
		assertEquals(0, db.fetchNode(game, pass).getCount());
		assertEquals(5, db.latestNode(game));
		assertEquals("", db.getComment(game, 0));
		db.setComment(game, 0, "root");
		assertEquals("root", db.getComment(game, 0));
		// The root has no parent and gives -1.
		assertEquals(-1, db.parentNode(game, 0));
	}

	@Test
	public void setupIsFoundOnSinglePointsAndInsideRanges() throws Exception {
		Driver.tabs();
		// cc:de covers 3,3 to 4,5, so dd inside it counts as setup while ee outside does not, and
		// hh, given only by AE, does not count either.
		long game = Driver.importFile("(;SZ[9]AB[aa][cc:de]AW[gg]AE[hh])").getLongExtra("game", -1);
		GoDbAdapter db = Driver.db();
		for (String point : new String[] {"aa", "cc", "de", "dd", "gg"})
			assertTrue(point, db.containsSetupAtNode(game, 0, point));
		for (String point : new String[] {"ab", "ee", "hh"})
			assertFalse(point, db.containsSetupAtNode(game, 0, point));
	}
}
