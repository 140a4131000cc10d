/*
 * Builds the launcher's tab screen. The tab host is attached to the fragment manager and to the
 * realtabcontent container, and then two tabs are added: the saved game list first and the
 * new-game options second. Tests pick the new-game tab by index 1, so this order matters.
 */
package org.calveLin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import org.elriRia.R;

/**
 * The tabbed parent: the saved games and the options of a new game.
 */
public class TabSelection extends FragmentActivity {

	/**
	 * getDrawable(int) is deprecated, hence the suppressed warning; setup must run before addTab.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_container);
		Resources res = getResources();
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("game_list").setIndicator(
				res.getText(R.string.game_list), res.getDrawable(R.drawable.ic_tab_recent)),
				GameListFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("new_game").setIndicator(
				res.getText(R.string.new_game), res.getDrawable(R.drawable.ic_tab_add)),
				LocalGameOptionsFragment.class, null);
	}
}
