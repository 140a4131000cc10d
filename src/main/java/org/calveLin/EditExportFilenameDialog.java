/*
 * Hosts the export-filename prompt for a saved game and the denial toasts shown when storage
 * permission is refused. A caller supplies a game id and an optional filename, and newInstance
 * stores both in the fragment arguments. onCreateDialog reads them back and pre-fills an editable
 * text field. Confirming with OK or with the keyboard's Done action hides the soft keyboard,
 * dismisses the dialog and hands the game id and the edited text to ExportSGFFile.onSharedStorage.
 * That call either writes the file or opens the overwrite prompt.
 */
package org.calveLin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.elriRia.R;

/**
* Custom dialog events including editing export filename, sharing to directory, and handling denials
* of user permission to write to shared storage
*/
public class EditExportFilenameDialog extends DialogFragment implements TextView.OnEditorActionListener {
	/**
	 * FileOverwriteDialog and GameListFragment look up this tag to remove an earlier copy before
	 * showing a new one.
	 */
	public static final String FRAGMENT_EDIT_FILENAME_TAG = "edit_filename";
	
	/**
	 * Argument keys are kept in the fragment Bundle so the game id and filename survive the
	 * fragment being recreated.
	 */
	static final String GAME_ID = "game_id";
	static final String FILENAME = "filename";
	/**
	 * Set from the arguments in onCreateDialog and read by both confirm paths.
	 */
	private long mGame;
	/**
	 * Assigned in onCreateDialog, so it is only valid once the dialog has been built.
	 */
	private EditText mEditText;

	/**
	 * Uses a fresh transaction and does not remove an earlier instance with the same tag.
	 */
	static public void showExportFilenameDialog(FragmentActivity activity, long game, String filename) {
		FragmentTransaction mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        EditExportFilenameDialog mEditExportFilenameDialog = EditExportFilenameDialog.newInstance(activity, game, filename);
        mEditExportFilenameDialog.show(mFragmentTransaction, EditExportFilenameDialog.FRAGMENT_EDIT_FILENAME_TAG);
	}

	public static EditExportFilenameDialog newInstance(Context handler, long game, String filename) {
	    EditExportFilenameDialog f = new EditExportFilenameDialog();
	    // With no filename, the default name is used, for example "<export_file_name text> 12.sgf"
	    // for game 12; a given name goes through SGF.checkFileExtension instead.
	    if (filename == null) {
	    	filename = EditExportFilenameDialog.getDefaultFilename(handler.getResources(), game);
	    } else {
		    filename = SGF.checkFileExtension(filename);
	    }
	    Bundle args = new Bundle();
	    args.putLong(GAME_ID, game);
	    args.putString(FILENAME, filename);
	    f.setArguments(args);
	    return f;
	}

	/**
	 * Joins the localized export name, a space, the game id and ".sgf": game 7 gives "<text>
	 * 7.sgf".
	 */
	static public String getDefaultFilename(Resources r, Long game) {
        CharSequence exportFilename = r.getText(R.string.export_file_name);
        String exportFilenameString = exportFilename.toString();
        exportFilenameString = (exportFilenameString + " " + Long.toString(game) + ".sgf");
        return(exportFilenameString);
	}

	/**
	 * Shows a long, centred toast and, when the system will no longer show a permission rationale,
	 * a second toast pointing to the settings.
	 */
	static public void showToastPermissionDenied(FragmentActivity activity) {
        Resources r = activity.getResources();
        String blockedMessage = r.getText(R.string.toast_export_requires_storage_permission).toString();
        Toast exportPermissionDeniedToast = Toast.makeText(activity, blockedMessage, Toast.LENGTH_LONG);
        exportPermissionDeniedToast.setGravity(Gravity.CENTER, 0, 0);
        exportPermissionDeniedToast.show();
        // if the user chose "never ask again", explain that the permission must be granted in the settings
        boolean showRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!showRationale) {
            Toast neverAskAgainToast = Toast.makeText(activity, r.getText(R.string.toast_storage_permission_never_ask_again).toString(), Toast.LENGTH_LONG);
            neverAskAgainToast.setGravity(Gravity.CENTER, 0, 0);
            neverAskAgainToast.show();
        }
	}

	/**
	 * The dialog is rebuilt from the arguments each time, so no state beyond the Bundle is needed.
	 */
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        this.mGame = args.getLong(GAME_ID);
        String filename = args.getString(FILENAME);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
            	   
            		FragmentActivity a = getActivity();
         			// The keyboard is hidden on the activity window before dismissing, so it does
         			// not stay open over the game list.
         			a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	    	EditExportFilenameDialog.this.dismiss();
        	    	
        	    	ExportSGFFile exportSGFFileLocally;
        	    	exportSGFFileLocally = new ExportSGFFile(a);
        	    	// The text is read at the moment of the click, so the user's edits, not the
        	    	// pre-filled name, become the filename.
        	    	exportSGFFileLocally.onSharedStorage(
        	    			EditExportFilenameDialog.this.mGame,
        	    			mEditText.getText().toString());
        	    	
               }
           })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
		    		FragmentActivity a = getActivity();
        			a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                	EditExportFilenameDialog.this.dismiss();
                  }
               })
		.setMessage(R.string.edit_filename_summary)
        .setTitle(R.string.edit_filename_title);
        
        LayoutInflater inflater = activity.getLayoutInflater();
	  	View view = inflater.inflate(R.layout.edit_filename_dialog, null);
        mEditText = (EditText) view.findViewById(R.id.edit_filename);
        mEditText.setText(filename);
        mEditText.setOnEditorActionListener(this);
        mEditText.requestFocus();
        
        builder.setView(view);
        
        AlertDialog dialog = builder.create();
        
        // Asks for the keyboard to be visible as soon as the dialog opens and pans the window so
        // the field stays in view.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        return dialog;
    }
	
	/**
	 * Mirrors the OK button for the keyboard's Done action; returning true consumes it, and any
	 * other action returns false so the default handling runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_DONE == actionId) {
    		FragmentActivity activity = getActivity();
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	EditExportFilenameDialog.this.dismiss();
        	    	
        	ExportSGFFile exportSGFFileLocally;
        	exportSGFFileLocally = new ExportSGFFile(activity);
        	exportSGFFileLocally.onSharedStorage(
        	    	EditExportFilenameDialog.this.mGame,
        	    	mEditText.getText().toString());
        	 
            return true;
        }
        return false;
	}

}
