package org.calveLin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;

import org.elriRia.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app in the tests as a user would: from the launcher, through its screens.
 */
class Driver {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GoDbAdapter db() {
		GoDbAdapter db = new GoDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	/**
	 * Starts the launcher and returns the tab screen that it opens.
	 */
	static ActivityController<TabSelection> tabs() {
		Activity agora = Robolectric.buildActivity(Agora.class).setup().get();
		Intent next = shadowOf(agora).getNextStartedActivity();
		ActivityController<TabSelection> tabs = Robolectric.buildActivity(TabSelection.class, next).setup();
		idle();
		return tabs;
	}

	static TabSelection newGameTab() {
		TabSelection tabs = tabs().get();
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		return tabs;
	}

	static ActivityController<PlayLocalGame> started(Activity from) {
		ActivityController<PlayLocalGame> game = Robolectric.buildActivity(PlayLocalGame.class,
				shadowOf(from).getNextStartedActivity()).setup();
		idle();
		return game;
	}

	/**
	 * A new game from the new-game tab, on the given board with the other options as they are.
	 */
	static PlayLocalGame newGame(int sizeButton) {
		TabSelection tabs = newGameTab();
		tabs.findViewById(sizeButton).performClick();
		tabs.findViewById(R.id.launch).performClick();
		return started(tabs).get();
	}

	/**
	 * Opens a stored game as the list does: an unfinished one at its latest node in game mode.
	 */
	static ActivityController<PlayLocalGame> fromList(long game) {
		TabSelection tabs = tabs().get();
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemIdAtPosition(i) == game)
				shadowOf(list).performItemClick(i);
		return started(tabs);
	}

	static GoBoardView board(Activity game) {
		return (GoBoardView) game.findViewById(R.id.goboard);
	}

	static void play(Activity game, int x, int y) {
		board(game).setCursor(x, y);
		game.findViewById(R.id.buttonPlay).performClick();
	}

	static void touch(GoBoardView board, int action, long time, int x, int y) {
		float px = board.mStoneOffset + (x - 0.5f) * board.mSquareSize;
		float py = board.mStoneOffset + (y - 0.5f) * board.mSquareSize;
		board.dispatchTouchEvent(MotionEvent.obtain(time, time, action, px, py, 0));
	}

	static void tap(GoBoardView board, int x, int y) {
		long time = SystemClock.uptimeMillis();
		touch(board, MotionEvent.ACTION_DOWN, time, x, y);
		touch(board, MotionEvent.ACTION_UP, time + 50, x, y);
		idle();
	}

	static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Presses a button of the latest dialog.
	 */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Opens an SGF file as another app would, with an ACTION_VIEW intent, and waits for the
	 * import; returns the intent that opens the imported game, or null.
	 */
	static Intent importFile(String content) throws Exception {
		return importFile(content.getBytes("UTF-8"));
	}

	static Intent importFile(byte[] content) throws Exception {
		File file = File.createTempFile("game", ".sgf", RuntimeEnvironment.getApplication().getCacheDir());
		Files.write(file.toPath(), content);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity importer = Robolectric.buildActivity(ImportViaIntent.class, view).setup().get();
		for (int i = 0; i < 100 && !importer.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
		Intent opened = shadowOf(importer).getNextStartedActivity();
		return opened != null && opened.getComponent().getClassName().equals(PlayLocalGame.class.getName())
				? opened : null;
	}
}
