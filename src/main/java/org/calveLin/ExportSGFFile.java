/*
 * Writes a game to an SGF file in a fixed folder under the root of external storage.
 * onSharedStorage checks that storage is mounted, creates the folder if needed, and then exports
 * through GoDbAdapter or, if the file already exists, opens FileOverwriteDialog.
 * deleteExistingFile resolves the same path, so the overwrite prompt can remove the old file
 * before exporting again.
 */
package org.calveLin;

import android.content.res.Resources;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

import org.elriRia.R;

class ExportSGFFile {
	/**
	 * Folder name under Environment.getExternalStorageDirectory(); deleteExistingFile and
	 * onSharedStorage must build the same path.
	 */
	public static final String EXPORT_DIRECTORY_NAME = "Agora Go";
    static final String FRAGMENT_OVERWRITE_TAG = "overwrite";
	final FragmentActivity mActivity;
	public ExportSGFFile(FragmentActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Builds the same directory and file path as onSharedStorage and removes the file there.
	 */
	public static void deleteExistingFile(String filename) {
        File mExternalStorageStateDirectory = Environment.getExternalStorageDirectory();
        File mCalveLinDirectory =
        		new File(mExternalStorageStateDirectory, ExportSGFFile.EXPORT_DIRECTORY_NAME);
		File mPartialPathFile = new File(mCalveLinDirectory, filename);
		mPartialPathFile.delete();
	}
	
	public void onSharedStorage(long game, String filename) {
		final FragmentActivity activity = mActivity;
        Resources r = activity.getResources();
		// If storage is not mounted, a toast is shown and the method returns before touching the
		// file system.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CharSequence sharedStorageNotAvailable;
			sharedStorageNotAvailable =
					r.getText(R.string.toast_shared_storage_not_available);
        	Toast unmountedToast;
        	unmountedToast = Toast.makeText(
        			activity, sharedStorageNotAvailable, Toast.LENGTH_LONG);
        	unmountedToast.setGravity(Gravity.CENTER, 0, 0);
        	unmountedToast.show();
        	return;
        }
        File mExternalStorageStateDirectory =
        		Environment.getExternalStorageDirectory();
        File mCalveLinDirectory =
        		new File(mExternalStorageStateDirectory, ExportSGFFile.EXPORT_DIRECTORY_NAME);
        // mkdir creates only the last path element, so this relies on the storage root already
        // existing; on failure the user sees a toast and nothing is written.
        if (!mCalveLinDirectory.exists() && !mCalveLinDirectory.mkdir()) 
        {
        	// the directory could not be created
        	Toast notAccessibleToast = Toast.makeText(
        			activity, r.getText(R.string.toast_directory_not_accessible), Toast.LENGTH_LONG);
        	notAccessibleToast.setGravity(Gravity.CENTER, 0, 0);
        	notAccessibleToast.show();
        	return;
        }
		File mPartialPathFile = new File(mCalveLinDirectory, filename);
		// An existing file is not touched here; FileOverwriteDialog deletes it and exports only if
		// the user says yes.
		if (mPartialPathFile.exists()) {
			FragmentManager mFragmentManager = activity.getSupportFragmentManager();
            // ask the user whether to overwrite the existing file
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // Remove any previous instance of the dialog
            Fragment prev = mFragmentManager.findFragmentByTag(ExportSGFFile.FRAGMENT_OVERWRITE_TAG);
            if (prev != null) {
            	mFragmentTransaction.remove(prev);
            }
            // Adding to the back stack lets the Back key pop the dialog transaction.
            mFragmentTransaction.addToBackStack(null);
            FileOverwriteDialog mFileOverwriteDialog = FileOverwriteDialog.newInstance(filename, game);
            mFileOverwriteDialog.show(mFragmentTransaction, ExportSGFFile.FRAGMENT_OVERWRITE_TAG);
        } else {
            /* if the file does not already exist, go ahead and export the data */
            GoDbAdapter mDbHelper = new GoDbAdapter(activity);
            mDbHelper.open();
            mDbHelper.exportSGFFile(filename, game);
	        mDbHelper.close();
		}
	}
	
}
