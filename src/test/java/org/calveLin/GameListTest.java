/*
 * Robolectric tests of the saved-game list and the in-game menu. Each test stores games through
 * GoDbAdapter and opens screens through Driver. They check three things: what a long press or the
 * menu offers for a given result, which extras the started game receives, and that a delete
 * reaches both the list and the database.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class GameListTest {

	/**
	 * Long-presses a row and returns the labels of the dialog that opens, joined by ", ".
	 */
	static String longPress(ListView list, int row) {
		list.getChildAt(row).performLongClick();
		ListAdapter items = Driver.dialog().getListView().getAdapter();
		StringBuilder menu = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++)
			menu.append(items.getItem(i)).append(i + 1 < items.getCount() ? ", " : "");
		return menu.toString();
	}

	@Test
	public void longPressOffersPlaybackResumeAndDelete() {
		GoDbAdapter db = Driver.db();
		long unfinished = db.createGame("Ann", "Bob", 9);
		db.updateResult(unfinished, "Unfinished");
		long resigned = db.createGame("Cid", "Dan", 9);
		db.resignGame(resigned, GoBoardView.white);
		long noResult = db.createGame("Eve", "Fay", 9);
		db.storeMove(noResult, 0, 3, 3, GoBoardView.black);
		// The list is newest first: row 0 is noResult, row 1 is resigned and row 2 is unfinished.
		TabSelection tabs = Driver.tabs().get();
		ListView list = (ListView) tabs.findViewById(android.R.id.list);

		// A game with a result, here B+R, offers no way to resume or play back.
		assertEquals("Delete, Export as SGF file", longPress(list, 1));
		// Resuming a game without a result opens it at its latest node, 1, in game mode, and marks
		// it Unfinished.
		assertEquals("Resume, Delete, Export as SGF file", longPress(list, 0));
		shadowOf(Driver.dialog()).clickOnItem(0);
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		Intent resume = shadowOf(tabs).getNextStartedActivity();
		assertEquals(1, resume.getIntExtra("node", -1));
		assertEquals(GoBoardView.GAME_MODE, resume.getIntExtra(GoBoardView.KEY_MODE, -1));
		assertTrue(db.isGameUnfinished(noResult));

		// A game marked Unfinished offers Play back, which opens it in playback mode.
		assertEquals("Play back, Delete, Export as SGF file", longPress(list, 2));
		shadowOf(Driver.dialog()).clickOnItem(0);
		Intent playback = shadowOf(tabs).getNextStartedActivity();
		assertEquals(unfinished, playback.getLongExtra("game", -1));
		assertEquals(GoBoardView.PLAYBACK_MODE, playback.getIntExtra(GoBoardView.KEY_MODE, -1));

		// Item 1 is Delete; once confirmed, one game is gone from both the list and the database.
		longPress(list, 2);
		shadowOf(Driver.dialog()).clickOnItem(1);
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, db.fetchAllGames().getCount());
	}

	@Test
	public void theGameMenuOffersItsActionsAndDeletes() {
		GoDbAdapter db = Driver.db();
		long id = db.createGame("Ann", "Bob", 9);
		db.storeMove(id, 0, 3, 3, GoBoardView.black);
		PlayLocalGame game = Driver.fromList(id).get();
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		// The menu of a game opened from the list, in order.
		String[] titles = {"Quit", "Resume", "Delete", "Export", "Variations", "Settings"};
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		// The item with id Menu.FIRST + 1, once confirmed, deletes the game and closes the screen,
		// leaving no game stored.
		shadowOf(game).clickMenuItem(Menu.FIRST + 1);
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertFalse(db.fetchAllGames().moveToFirst());
	}

	/**
	 * Robolectric keeps managed cursors in a list of its own; a device's Activity deactivates the
	 * ones in its own list on stop and requeries them on restart. This copies the first list into
	 * the second before the tab screen is left for a game, and returns to it when the game quits.
	 */
	@SuppressWarnings("unchecked")
	static void leaveAndReturn(ActivityController<TabSelection> tabs) throws Exception {
		ActivityController<PlayLocalGame> game = Driver.started(tabs.get());
		Field field = Activity.class.getDeclaredField("mManagedCursors");
		field.setAccessible(true);
		List<Object> managedCursors = (List<Object>) field.get(tabs.get());
		Constructor<?> managed = Class.forName("android.app.Activity$ManagedCursor").getDeclaredConstructor(Cursor.class);
		managed.setAccessible(true);
		// Cleared first, so each cursor is wrapped only once however often this runs.
		managedCursors.clear();
		for (Cursor cursor : shadowOf(tabs.get()).getManagedCursors())
			managedCursors.add(managed.newInstance(cursor));
		// Stopping the tab screen deactivates its managed cursors; the restart below requeries
		// them.
		tabs.pause().stop();
		// Menu.FIRST quits the game, which returns to the tab screen.
		shadowOf(game.get()).clickMenuItem(Menu.FIRST);
		assertTrue(game.get().isFinishing());
		tabs.restart().start().resume();
		Driver.idle();
	}

	@Test
	public void theListStaysUsableAfterAGameIsLeft() throws Exception {
		ActivityController<TabSelection> controller = Driver.tabs();
		TabSelection tabs = controller.get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(1);
		Driver.idle();
		// Launches a new game from the new-game tab; after returning, the list must show it.
		tabs.findViewById(org.elriRia.R.id.launch).performClick();
		leaveAndReturn(controller);
		host.setCurrentTab(0);
		Driver.idle();
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());

		// Opens the stored game from the list and leaves it again; the list must still answer a
		// long press and a delete.
		shadowOf(list).performItemClick(0);
		leaveAndReturn(controller);
		assertEquals("Play back, Delete, Export as SGF file", longPress(list, 0));
		shadowOf(Driver.dialog()).clickOnItem(1);
		Driver.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
	}
}
