package org.calveLin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Toast;

import org.elriRia.R;

/*
 * Opens another activity when launched by an intent with an
 * URI to an SGF file; imports the file into the local DB and
 * launches PlayLocalGame to show it.
 */

public class ImportViaIntent extends FragmentActivity {
    private static final int REQUEST_READ_PERMISSION = 0;
    private ProgressDialog mProgressAnimation;
    private ImportSGFFile mImportTask;
    Resources mRes;

    Boolean mPermissionGranted = false;
    Boolean mPermissionRequested = false;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(this);
		// This activity can be the first one launched, so the thumbnail size is set here unless an
		// earlier run stored it.
		if(!settings.contains("THUMBNAIL_SIZE"))
			GameListFragment.setThumbnailSize(this);
		DisplayUtils.allowAllOrientations (this);

		Intent i = getIntent();
		
		/*
		 * When launched again from the recent tasks list, open Agora instead
		 * of importing the file a second time.
		 */
		if ((i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			Intent intent = new Intent(this, Agora.class);
			startActivity(intent);
			finish();
		} else if (!i.getAction().equals(Intent.ACTION_VIEW)) {
			finish();
		} else {
			mRes = getResources();
			Uri fileUri = i.getData();
			// Only file: URIs need the storage permission. Other schemes skip the request and
			// import at once.
			if (fileUri.getScheme().equals("file") &&
					ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions (new String [] {
						Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_READ_PERMISSION);
				// The permission dialog pauses this activity. The import then starts from
				// onResume, once the result has arrived.
				return;  // onResume will wake us up
			}
			// After a configuration change the import is already running: it is handed on to this
			// activity, and only the progress dialog is shown again.
			mImportTask = (ImportSGFFile) getLastCustomNonConfigurationInstance();
			if (mImportTask == null) {
				mImportTask = new ImportSGFFile(this);
				mImportTask.execute(fileUri);
			}
			mImportTask.app = this;
			mProgressAnimation = ProgressDialog.show(
					this, "", mRes.getText(R.string.wait_import),
					true, false);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The running import goes on with the activity that replaces this one.
		return mImportTask;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving its window.
		if (mProgressAnimation != null)
			mProgressAnimation.dismiss();
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		// Empty arrays leave both flags unchanged, so onResume does nothing.
		if (grantResults.length == 0 && permissions.length == 0)
			return;  // possibly a non-user cancellation of the request
		if (requestCode == REQUEST_READ_PERMISSION) {
			mPermissionRequested = true;
			if (grantResults.length == 1 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
				mPermissionGranted = true;
			else
				mPermissionGranted = false;
		}
		else
			super.onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mPermissionRequested)
			return;
		// Cleared so a later resume does not start the import again.
		mPermissionRequested = false;
		if (mPermissionGranted) {
			Intent i = getIntent();
			Uri fileUri = i.getData();
			mImportTask = new ImportSGFFile(this);
			mImportTask.execute(fileUri);
			mProgressAnimation = ProgressDialog.show(
					this, "", mRes.getText(R.string.wait_import),
					true, false);
		}
		else {
			showToastReadPermissionDenied();
			finish();
		}
	}

	void showToastReadPermissionDenied() {
		Toast toast = Toast.makeText(this, 
				getResources().
				getText(R.string.toast_import_requires_storage_permission),
            Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		// If no rationale is offered after a denial, the user chose never to be asked again, and a
		// second toast says so.
		if (!shouldShowRequestPermissionRationale
				(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			toast = Toast.makeText(this, 
					getResources().
					getText(R.string.toast_storage_permission_never_ask_again),
				Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
