/*
 * Follows the launch path under Robolectric. The package's launcher intent must resolve to Agora,
 * which finishes during setup and leaves TabSelection as its started intent. That intent is then
 * built into the tab screen, which must show a Saved games tab and a New game tab. Driver.idle()
 * is called after each tab becomes current and before that tab's views are read.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.elriRia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheTabsOfSavedAndNewGames() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("org.elriRia");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		assertEquals(Agora.class.getName(), launcher.activityInfo.name);
		// setup() runs the activity through its creation steps, so finishing and the next started
		// intent can be checked right after it.
		Activity agora = Robolectric.buildActivity(Agora.class, main).setup().get();
		assertTrue(agora.isFinishing());
		Intent next = shadowOf(agora).getNextStartedActivity();
		assertEquals(TabSelection.class.getName(), next.getComponent().getClassName());
		TabSelection tabs = Robolectric.buildActivity(TabSelection.class, next).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		assertEquals(2, host.getTabWidget().getTabCount());
		assertEquals("Saved games", ((TextView) host.getTabWidget().getChildTabViewAt(0)
				.findViewById(android.R.id.title)).getText().toString());
		assertEquals("New game", ((TextView) host.getTabWidget().getChildTabViewAt(1)
				.findViewById(android.R.id.title)).getText().toString());
		// With no game stored, the list's empty view must show its message once idling is done.
		Driver.idle();
		assertEquals("No saved games yet.",
				((TextView) tabs.findViewById(android.R.id.empty)).getText().toString());

		// Switching to the second tab and idling again shows the new-game defaults: 19x19 checked,
		// no handicap, the default komi and a launch button labelled Play.
		host.setCurrentTab(1);
		Driver.idle();
		assertTrue(((RadioButton) tabs.findViewById(R.id.nineteenButton)).isChecked());
		assertEquals("0", ((EditText) tabs.findViewById(R.id.handicap)).getText().toString());
		assertEquals(SGF.DEFAULT_KOMI.toString(), ((EditText) tabs.findViewById(R.id.komi)).getText().toString());
		assertEquals("Play", ((TextView) tabs.findViewById(R.id.launch)).getText().toString());
	}
}
