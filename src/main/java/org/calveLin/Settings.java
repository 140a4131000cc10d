/*
 * Shows the preference screen, built from the preferences XML. The public keys let other classes
 * read the same stored values. Values the screen never wrote fall back to each caller's own
 * default.
 */
package org.calveLin;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.elriRia.R;

/**
 * The settings screen. The keys are those of res/xml/preferences.xml; the callers' defaults match
 * the ones given there.
 */
public class Settings extends PreferenceActivity {
	public static final String KEY_FULLSCREEN_MODE = "fullscreen_mode";
	public static final String KEY_DISABLE_SCREEN_TIMEOUT = "disable_screen_timeout";
	public static final String KEY_NAVIGATION_WITH_VOLUME_KEYS = "navigation_with_volume_keys";
	public static final String KEY_SINGLE_TAP_IN_GAME_MODE = "single_tap_in_game_mode";
	public static final String KEY_SINGLE_TAP_IN_PLAYBACK_MODE = "single_tap_in_playback_mode";
	public static final String KEY_BOARD_COORDINATES = "board_coordinates";

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppressed
	 * warning; it must come after super.onCreate.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
