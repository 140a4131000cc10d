package org.calveLin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen helpers shared by the activities and the board.
 */
public class DisplayUtils {
	/**
	 * Time in milliseconds that a button looks pressed after a key stood for a tap on it.
	 */
	static final int PRESSED_DURATION = 150;

	public static void allowAllOrientations(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	/**
	 * The display's size in pixels: x is the width and y the height.
	 */
	public static Point getDisplayResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * A key press that stands for a tap gives no touch feedback, so the button is shown pressed
	 * for a moment.
	 */
	public static void makeAppearPressed(final View view) {
		view.setPressed(true);
		view.postDelayed(new Runnable() {
			public void run() {
				view.setPressed(false);
			}
		}, PRESSED_DURATION);
	}
}
