package org.calveLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.elriRia.R;

public class MarkAsUnfinishedDialog extends DialogFragment {
	/* Tag under which this dialog fragment is stored */
	public static final String FRAGMENT_MARK_AS_UNFINISHED_TAG =
			"mark_as_unfinished";
	/**
	 * Argument keys read back in onCreateDialog.
	 */
	static final String GAME_ID = "game_id";
	static final String FINISH_PARENT_ACTIVITY = "finish_parent_activity";

	/**
	 * Create a new instance of MarkAsUnfinishedDialog, providing
	 * "game_id" as an argument.
	 */
	public static MarkAsUnfinishedDialog newInstance (
			long gameId, boolean finishParentActivity)
	{
		MarkAsUnfinishedDialog f = new MarkAsUnfinishedDialog();

		// Supply gameId input as an argument.
		Bundle args = new Bundle();
		args.putLong (GAME_ID, gameId);
		args.putBoolean (FINISH_PARENT_ACTIVITY, finishParentActivity);
		f.setArguments(args);

		return f;
	}

	public Dialog onCreateDialog (Bundle savedInstanceState) {
		super.onCreateDialog (savedInstanceState);

		Bundle args = getArguments();
		// Both arguments are always set by newInstance, so the getters' defaults do not apply.
		final Long gameId = args.getLong(GAME_ID);
		final Boolean finishParentActivity =
				args.getBoolean (FINISH_PARENT_ACTIVITY);
		// Opened and closed in the confirm handler, after latestNode has been read, so a
		// cancelled dialog leaves no database open.
		final GoDbAdapter dbHelper = new GoDbAdapter(getActivity());
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());

		builder.setMessage (R.string.mark_unfinished_message)
		.setTitle (R.string.mark_unfinished_title)
		.setPositiveButton (R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id) {
				// The result is cleared before the game is opened, so PlayLocalGame resumes at the
				// latest node in game mode.
				dbHelper.open();
				dbHelper.updateResult (gameId, "Unfinished");
				Intent i = new Intent(getActivity(), PlayLocalGame.class);
				i.putExtra("game", gameId);
				i.putExtra("node",
						dbHelper.latestNode (gameId));
				i.putExtra(GoBoardView.KEY_MODE,
						GoBoardView.GAME_MODE);
				startActivity (i);
				dbHelper.close();
				MarkAsUnfinishedDialog.this.dismiss();
				// The host activity is finished only when the caller asked for it.
				if (finishParentActivity)
					getActivity().finish();
			}
		})
		.setNegativeButton (R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id) {
				MarkAsUnfinishedDialog.this.dismiss();
			}
		});

		return builder.create();
	}
}
