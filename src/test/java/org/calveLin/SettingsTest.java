/*
 * Checks that settings changed from inside a running game reach that game on return. Before the
 * change, the window has neither fullscreen nor keep-screen-on and a single tap at 5,5 places
 * nothing. After toggling each settings entry and resuming the same controller, the test expects
 * both flags, coordinate display, volume key navigation and a stone from that same tap.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsOpenFromTheGameMenuAndChangeTheGameOnReturn() {
		GoDbAdapter db = Driver.db();
		long id = db.createGame("Ann", "Bob", 9);
		db.updateResult(id, "Unfinished");
		ActivityController<PlayLocalGame> controller = Driver.fromList(id);
		PlayLocalGame game = controller.get();
		GoBoardView board = Driver.board(game);
		int flags = game.getWindow().getAttributes().flags;
		assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		Driver.tap(board, 5, 5);
		assertEquals(GoBoardView.empty, board.mBoard[5][5]);

		shadowOf(game).clickMenuItem(Menu.FIRST + 4);
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.class.getName(), open.getComponent().getClassName());
		// Stopping the game here and restarting it below follows a real trip to the settings
		// screen and back, which is where the changes must be picked up.
		controller.pause().stop();
		// Robolectric only records the started intent, so the settings activity is built from it
		// by hand.
		Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
		ListView list = settings.getListView();
		assertEquals(6, list.getCount());
		// all switched: each one off but the single tap in playback, which is on
		for (int i = 0; i < list.getCount(); i++)
			shadowOf(list).performItemClick(i);
		controller.restart().start().resume();
		Driver.idle();

		flags = game.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(board.mDisplayCoordinates);
		assertTrue(game.mVolumeKeyNavigation);
		Driver.tap(board, 5, 5);
		assertEquals(GoBoardView.black, board.mBoard[5][5]);
	}
}
