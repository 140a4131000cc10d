/*
 * Saves an editor's pending changes with apply, which writes them in the background.
 */
package org.calveLin;

import android.content.SharedPreferences;

/**
 * Saves preference edits.
 */
public class SharedPreferencesCompat {
	public static void apply(SharedPreferences.Editor editor) {
		editor.apply();
	}
}
