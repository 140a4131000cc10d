package org.calveLin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
* This activity is a launcher: on Android 3.0 (Honeycomb) and above it starts the activity
* TabSelection, which wraps the other activities in a common tabbed parent, and before Honeycomb
* it starts the activity TabSelectionBeforeHoneycomb instead.  The default thumbnail size is
* stored on first launch.
*/
public class Agora extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The size is computed only when no value is stored yet, so a size saved earlier is kept
		// on later launches.
		if (!myPrefs.contains(GameListFragment.KEY_THUMBNAIL_SIZE)) {
        	GameListFragment.setThumbnailSize(this);
        }
		DisplayUtils.allowAllOrientations(this);
		Intent intent;
		// API level 11 is Honeycomb. Older devices get the pre-Honeycomb tab activity instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			intent = new Intent(this, TabSelectionBeforeHoneycomb.class);
		} else {
			intent = new Intent(this, TabSelection.class);
		}
		startActivity(intent);
	    // Finishing takes this launcher off the back stack, so Back from the tabs does not return
	    // to it.
	    finish();
	}
}
