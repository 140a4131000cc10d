/*
 * Resolves the launcher by asking the package manager for main-and-launcher activities in the
 * app's own package and taking the first match. It builds that activity through setup, reads from
 * its shadow the intent it started, and builds that activity too, since Robolectric only records
 * starts. Native graphics mode lets drawing the decor view produce real pixels for the saved
 * picture.
 */
package org.calveLin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, on Robolectric: the manifest's launcher activity, then the
 * activity that it starts. Prints that activity's class and texts and saves a picture of its
 * screen as target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Activity first = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		// The launcher must start another activity during setup; otherwise next is null.
		Intent next = shadowOf(first).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("launcher: " + launcher.activityInfo.name);
		System.out.println("shown: " + shown.getClass().getName());
		View screen = shown.getWindow().getDecorView();
		printTexts(screen);
		save(screen, "target/start.png");
	}

	/**
	 * Walks the view tree depth first; a view that is not visible is skipped with all its
	 * children, and empty texts are not printed.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	static void save(View view, String file) throws Exception {
		// The bitmap takes the decor view's laid-out size, so the view must be measured and
		// nonzero in both directions.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, whose target folder must exist.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + file);
	}
}
