/*
 * Keeps the board view in low-profile system UI while the fullscreen setting is on. Whenever a
 * visibility change clears the low-profile flag, it sets the flag again on the board view. The
 * setting is read on every callback, so switching it off takes effect at once, with no need to
 * re-register the listener.
 */
package org.calveLin;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

public class MaintainFullscreen implements View.OnSystemUiVisibilityChangeListener {
	private View mGoBoard;
	private SharedPreferences mSettings;

	public MaintainFullscreen (
			View goBoard, SharedPreferences settings) {
		mGoBoard = goBoard;
		mSettings = settings;
	}

	@Override
	public void onSystemUiVisibilityChange (int visibility) {
		if (!mSettings.getBoolean (Settings.KEY_FULLSCREEN_MODE, false))
			return;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0)
				mGoBoard.setSystemUiVisibility (View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		else {
			if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0)
					mGoBoard.setSystemUiVisibility (
							View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
}
