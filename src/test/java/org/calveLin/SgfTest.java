/*
 * Drives SGF export and import end to end on Robolectric. Export runs from the game list and from
 * a game's menu, covering permission requests, the offered file name and the overwrite prompt.
 * Import checks the stored game, the board shown, the notices for bad files and the character set
 * used. The helpers exported and read find and decode a file in the export directory, and
 * grantWrite must run before any export is expected to reach storage.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.elriRia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SgfTest {

	/**
	 * Only builds the path inside the export directory on shared storage; the file need not exist.
	 */
	static File exported(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(),
				ExportSGFFile.EXPORT_DIRECTORY_NAME), name);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Shared storage as a device has it: mounted, and writable by the app.
	 */
	static void grantWrite() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void exportAsksForThePermissionThenWritesAndAsksBeforeOverwriting() throws Exception {
		long id = Driver.db().createGame("Ann", "Bob", 9);
		ActivityController<TabSelection> tabs = Driver.tabs();
		ListView list = (ListView) tabs.get().findViewById(android.R.id.list);
		GameListTest.longPress(list, 0);
		// Item 2 of the long-press menu starts the export, which first asks for the write
		// permission.
		shadowOf(Driver.dialog()).clickOnItem(2);
		PermissionsRequest request = shadowOf(tabs.get()).getLastRequestedPermission();
		// The activity is paused while the answer is delivered and resumed after, the order
		// Android uses when its permission dialog closes.
		tabs.pause();
		tabs.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		tabs.resume();
		assertTrue(ShadowToast.showedToast("Exporting needs the permission to write to shared storage."));

		tabs = Driver.tabs();
		list = (ListView) tabs.get().findViewById(android.R.id.list);
		GameListTest.longPress(list, 0);
		shadowOf(Driver.dialog()).clickOnItem(2);
		request = shadowOf(tabs.get()).getLastRequestedPermission();
		// Storage is made writable before the grant arrives, so the export that follows can write
		// the file.
		grantWrite();
		tabs.pause();
		tabs.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		tabs.resume();
		EditText name = (EditText) Driver.dialog().findViewById(R.id.edit_filename);
		assertEquals("game " + id + ".sgf", name.getText().toString());
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Driver.idle();
		assertEquals("The game was exported.", ShadowToast.getTextOfLatestToast());
		File file = exported("game " + id + ".sgf");
		assertTrue(read(file).startsWith("(;GM[1]FF[4]CA[UTF-8]SZ[9]PB[Ann]PW[Bob]DT["));

		Files.write(file.toPath(), "old".getBytes());
		GameListTest.longPress(list, 0);
		shadowOf(Driver.dialog()).clickOnItem(2);
		// Accepting the name finds the file present and asks before overwriting; declining returns
		// to the name dialog with the same name and leaves the file as it was.
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		Driver.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("game " + id + ".sgf",
				((EditText) Driver.dialog().findViewById(R.id.edit_filename)).getText().toString());
		assertEquals("old", read(file));
		// Accepting the name and then the overwrite prompt replaces the old content with a new
		// game record.
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(read(file).startsWith("(;GM[1]"));
	}

	@Test
	public void aPlayedGameExportsAndImportsAsTheSameGame() throws Exception {
		TabSelection tabs = Driver.newGameTab();
		// The nine button and one press of handicap plus give the SZ[9] and HA[2] in the expected
		// header, with two black setup stones.
		tabs.findViewById(R.id.nineButton).performClick();
		tabs.findViewById(R.id.handicap_plus).performClick();
		tabs.findViewById(R.id.launch).performClick();
		PlayLocalGame game = Driver.started(tabs).get();
		long id = game.getIntent().getLongExtra("game", -1);
		EditText comment = (EditText) game.findViewById(R.id.commentZone);
		// The comment holds a backslash and brackets: in the export the backslash doubles and the
		// closing bracket gets a backslash, while the opening bracket stays bare.
		comment.setText("first \\ [W] move");
		Driver.play(game, 2, 1);
		comment.setText("answer");
		Driver.play(game, 5, 5);
		Driver.play(game, 1, 2);
		// Two passes and the dialog answers that follow end the game with the RE[W+1.5] result and
		// the TW[aa] territory seen in the export.
		game.findViewById(R.id.buttonPass).performClick();
		game.findViewById(R.id.buttonPass).performClick();
		Driver.press(DialogInterface.BUTTON_NEUTRAL);
		game.findViewById(R.id.buttonFinish).performClick();
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		Driver.press(DialogInterface.BUTTON_NEUTRAL);

		grantWrite();
		// Menu.FIRST + 2 in the game menu exports; one positive answer keeps the offered name game
		// <id>.sgf.
		shadowOf(game).clickMenuItem(Menu.FIRST + 2);
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		String sgf = read(exported("game " + id + ".sgf"));
		assertTrue(sgf, sgf.startsWith("(;GM[1]FF[4]CA[UTF-8]SZ[9]KM[0.5]HA[2]PB[Black]PW[White]RE[W+1.5]DT["));
		assertTrue(sgf, sgf.endsWith("C[first \\\\ [W\\] move]AB[gc][cg];W[ba]C[answer];B[ee];W[ab];B[];W[]TW[aa])\n"));
		// Importing the exported text must give a new game with the same SGF text and result; a
		// finished game opens in playback mode.
		Intent opened = Driver.importFile(sgf);
		long copy = opened.getLongExtra("game", -1);
		assertEquals(sgf, Driver.db().gameToSGF(copy));
		assertEquals(Driver.db().getResult(id), Driver.db().getResult(copy));
		assertEquals(GoBoardView.PLAYBACK_MODE, opened.getIntExtra(GoBoardView.KEY_MODE, -1));
	}

	@Test
	public void aHandMadeFileShowsItsSetupMarkupCommentsAndVariations() throws Exception {
		Driver.tabs();
		// Text before the first parenthesis is skipped, AB[dd:de] is a compressed range, and the
		// trailing (;B[aa]) is a second game tree that the stored game leaves out.
		Intent opened = Driver.importFile("junk before (;FF[4]GM[1]SZ[9]PB[Kim]PW[Lee]RE[W+R]GN[Match]\n"
				+ "AB[cc][dd:de]AW[gg]C[setup \\] here]LB[ee:A][fe:B]CR[cc]TR[gg]SQ[dd]MA[ce]\n"
				+ ";B[ef](;W[fg]\n;B[fh])(;W[bh]C[second]))(;B[aa])");
		PlayLocalGame game = Robolectric.buildActivity(PlayLocalGame.class, opened).setup().get();
		GoBoardView board = Driver.board(game);
		// Board arrays count from 1, with the first index from the first letter: de is column 4,
		// row 5, so mBoard[4][5]; MA[ce] lands on mMarkup[3][5].
		assertEquals(GoBoardView.black, board.mBoard[4][5]);
		assertEquals(GoBoardView.white, board.mBoard[7][7]);
		assertEquals("A", board.mLabel[5][5]);
		assertEquals("B", board.mLabel[6][5]);
		assertEquals(GoBoardView.circle, board.mMarkup[3][3]);
		assertEquals(GoBoardView.triangle, board.mMarkup[7][7]);
		assertEquals(GoBoardView.square, board.mMarkup[4][4]);
		assertEquals(GoBoardView.cross, board.mMarkup[3][5]);
		assertEquals("setup ] here", ((EditText) game.findViewById(R.id.commentZone)).getText().toString());
		// After moving to B[ef], both following white moves are marked: fg at [6][7] and bh at
		// [2][8].
		game.findViewById(R.id.buttonNext).performClick();
		assertEquals(GoBoardView.circle, board.mVariation[6][7]);
		assertEquals(GoBoardView.circle, board.mVariation[2][8]);
		// Next goes to W[fg]; next variation then moves to its sibling W[bh].
		game.findViewById(R.id.buttonNext).performClick();
		game.findViewById(R.id.buttonNextVariation).performClick();
		assertEquals("second", ((EditText) game.findViewById(R.id.commentZone)).getText().toString());

		long id = opened.getLongExtra("game", -1);
		String sgf = Driver.db().gameToSGF(id);
		assertTrue(sgf, sgf.endsWith("LB[ee:A][fe:B]CR[cc]TR[gg]SQ[dd]MA[ce];B[ef]\n(;W[fg];B[fh])\n(;W[bh]C[second]))\n"));
		grantWrite();
		shadowOf(game).clickMenuItem(Menu.FIRST + 2);
		assertEquals("Match.sgf", ((EditText) Driver.dialog().findViewById(R.id.edit_filename)).getText().toString());
	}

	@Test
	public void filesThatCanNotBeReadWholeGiveNoticesAndLeaveNoHalfGame() throws Exception {
		Driver.tabs();
		// FF[5] is read with a warning and still stored, so a non-null intent comes back.
		assertTrue(Driver.importFile("(;FF[5]SZ[9];B[aa])") != null);
		assertTrue(ShadowToast.showedToast("This SGF version is not supported; the game may read wrongly."));
		// A file cut off inside a move gives two notices, the cut-off one and then the general
		// failure, and no game.
		assertNull(Driver.importFile("(;FF[4]SZ[9];B[aa];W[b"));
		assertTrue(ShadowToast.showedToast("The file ends in the middle of the game."));
		assertEquals("The file could not be read as an SGF game.", ShadowToast.getTextOfLatestToast());
		assertTrue(Driver.importFile("(;CA[no-such-set]SZ[9];B[aa])") != null);
		assertTrue(ShadowToast.showedToast("The file's character set is not supported; some text may read wrongly."));
		ShadowToast.reset();
		assertNull(Driver.importFile("not a game"));
		assertNull(Driver.importFile("(;B[aa]W)"));
		assertEquals(2, ShadowToast.shownToastCount());
		// Only the FF[5] and unknown-CA imports are stored; the failures leave no row.
		assertEquals(2, Driver.db().fetchAllGames().getCount());
	}

	@Test
	public void anImportedUnfinishedGameOpensAtItsLatestMoveInGameMode() throws Exception {
		Driver.tabs();
		Intent opened = Driver.importFile("(;SZ[9]RE[Unfinished];B[aa](;W[bb])(;W[cc]))");
		// Node 3 is W[cc] if nodes are numbered in file order with the root as 0, so the game
		// opens at the last node of the last variation, and RE[Unfinished] keeps it in game mode.
		assertEquals(3, opened.getIntExtra("node", -1));
		assertEquals(GoBoardView.GAME_MODE, opened.getIntExtra(GoBoardView.KEY_MODE, -1));
	}

	@Test
	public void importOfAFileAsksForTheReadPermission() throws Exception {
		// A file Uri in a VIEW intent makes the importer ask for read access before reading.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.sgf");
		Files.write(file.toPath(), "(;SZ[9])".getBytes());
		ActivityController<ImportViaIntent> importer = Robolectric.buildActivity(ImportViaIntent.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file))).setup();
		PermissionsRequest request = shadowOf(importer.get()).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		importer.pause();
		importer.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		importer.resume();
		assertTrue(ShadowToast.showedToast("Importing needs the permission to read shared storage."));
		assertTrue(importer.get().isFinishing());
		assertEquals(0, Driver.db().fetchAllGames().getCount());
	}

	@Test
	public void textIsReadInTheCharacterSetThatCANames() throws Exception {
		Driver.tabs();
		GoDbAdapter db = Driver.db();
		long utf8 = Driver.importFile("(;CA[UTF-8]PB[Jérôme])").getLongExtra("game", -1);
		// The same name is imported three ways: UTF-8 declared, ISO-8859-1 declared and encoded,
		// and ISO-8859-1 bytes with no CA, the SGF default set. Each must read back as the same
		// string.
		long latin1 = Driver.importFile("(;CA[ISO-8859-1]PB[Jérôme])".getBytes("ISO-8859-1")).getLongExtra("game", -1);
		long plain = Driver.importFile("(;PB[Jérôme])".getBytes("ISO-8859-1")).getLongExtra("game", -1);
		for (long game : new long[] {utf8, latin1, plain}) {
			android.database.Cursor info = db.fetchGameInfo(game);
			assertEquals("Jérôme", info.getString(info.getColumnIndexOrThrow("black")));
			// None of the three gives SZ, so each takes the SGF default size of 19.
			assertEquals(19, info.getInt(info.getColumnIndexOrThrow("size")));
			info.close();
		}
	}

	@Test
	public void anImportGoesOnWhenTheScreenTurns() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.sgf");
		Files.write(file.toPath(), "(;SZ[9];B[aa])".getBytes());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		List<Runnable> imports = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the import is still waiting while the
		// activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(imports::add);
		ActivityController<ImportViaIntent> importer = Robolectric.buildActivity(ImportViaIntent.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file))).setup();
		importer.recreate();
		// Running the held work only after recreation checks that its result reaches the new
		// activity, which finishes and opens the game.
		for (Runnable running : imports)
			running.run();
		Driver.idle();
		assertTrue(importer.get().isFinishing());
		assertEquals(PlayLocalGame.class.getName(),
				shadowOf(importer.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Driver.db().fetchAllGames().getCount());
	}
}
