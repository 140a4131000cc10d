/*
 * Asks whether to replace an existing export file. It receives the filename and game id through
 * its arguments. Yes deletes the old file through ExportSGFFile.deleteExistingFile and then writes
 * the game through GoDbAdapter. No dismisses the prompt and reopens EditExportFilenameDialog with
 * the same name so the user can pick another.
 */
package org.calveLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.elriRia.R;

public class FileOverwriteDialog extends DialogFragment {

    static final String GAME_ID = "game_id";
    static final String FILENAME = "filename";
    
    public static FileOverwriteDialog newInstance(String filename, long game){
    	FileOverwriteDialog f = new FileOverwriteDialog();
    	// Not cancelable, so Back or an outside touch cannot close it; only Yes or No can.
    	f.setCancelable(false);
    	Bundle args = new Bundle();
    	args.putString(FILENAME, filename);
    	args.putLong(GAME_ID, game);
    	f.setArguments(args);
    	return f;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		super.onCreateDialog(savedInstanceState);
		final String filename = getArguments().getString(FILENAME);
		final Long game = getArguments().getLong(GAME_ID);

		// Created here but opened only inside the Yes handler and closed there right after the
		// export.
		final GoDbAdapter mDbHelper = new GoDbAdapter(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.overwrite_confirmation)
		.setTitle(R.string.overwrite_confirmation_title)    
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The old file is deleted first because the export runs as if the file did not
				// exist.
				ExportSGFFile.deleteExistingFile(filename);

				/*
             	* upon deletion, go ahead and export the data
             	*/
				mDbHelper.open();
				mDbHelper.exportSGFFile(filename, game);
				mDbHelper.close();

				dismiss();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// go back to entering a file name and try again
				dismiss();

				// Any earlier filename dialog is removed before the new one is shown, so only one
				// is on screen.
				FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
				// Remove any previous instance of the dialog
				Fragment prevEFD = mFragmentManager.findFragmentByTag(EditExportFilenameDialog.FRAGMENT_EDIT_FILENAME_TAG);
				if (prevEFD != null) {
					mFragmentTransaction.remove(prevEFD);
				}
				mFragmentTransaction.addToBackStack(null);
				// The name the user entered is passed back, so the field is pre-filled with it.
				EditExportFilenameDialog mEditExportFilenameDialog = EditExportFilenameDialog.newInstance(getActivity(), game, filename);
				mEditExportFilenameDialog.show(mFragmentTransaction, EditExportFilenameDialog.FRAGMENT_EDIT_FILENAME_TAG);
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
