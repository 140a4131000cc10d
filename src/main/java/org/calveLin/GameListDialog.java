/*
 * Confirms deleting one saved game. The game id arrives through the arguments. The database
 * adapter is opened when the dialog is built and closed in onDestroyView. On Yes the game is
 * deleted and an optional listener is told to refresh its list.
 */
package org.calveLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.elriRia.R;

public class GameListDialog extends DialogFragment {
	
	static final String GAME_ID = "game_id";
	private GoDbAdapter mDbHelper;
	/**
	 * Optional; when null the deletion still happens but nothing is refreshed.
	 */
	OnGameDeletedListener mOnGameDeletedListener;
	
	public static GameListDialog newInstance(long game){
    	GameListDialog f = new GameListDialog();
    	Bundle args = new Bundle();
    	args.putLong(GAME_ID, game);
    	f.setArguments(args);
    	return f;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		final long game = getArguments().getLong(GAME_ID);
		mDbHelper = new GoDbAdapter(getActivity());
		// Opened here and kept open while the dialog lives, because the Yes handler uses it later;
		// onDestroyView closes it.
		mDbHelper.open();
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.delete_confirmation)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The listener is called only after the delete, so a requery sees the row gone.
				mDbHelper.deleteGame(game);
				if (mOnGameDeletedListener != null) {
					mOnGameDeletedListener.refresh();
				}
				dismiss();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// go back to the game list and do nothing
				dismiss();
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDbHelper != null) {
        	mDbHelper.close();
        }
    }
	
	public interface OnGameDeletedListener {
		public void refresh();
	}

	public void setOnGameDeletedListener(OnGameDeletedListener listener) {
		mOnGameDeletedListener = listener;
	}
}
