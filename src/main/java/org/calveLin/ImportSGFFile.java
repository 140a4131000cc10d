package org.calveLin;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import org.elriRia.R;

/*
 * Import an sgf file in a separate thread and show notices as unpacking is in
 * progress.
 */
public class ImportSGFFile extends
		AsyncTask<Uri, CharSequence, Long> 
{
	/**
	 * Sentinel returned when the import throws. onPostExecute compares against it to pick the
	 * error path.
	 */
	private static final long NO_GAME = -1;

	FragmentActivity app;

	public ImportSGFFile (FragmentActivity app) 
	{
		super();
		this.app = app;
	}

	@Override
	protected Long doInBackground(Uri... params) {
		// Any exception during the import is caught here and turned into NO_GAME, which shows the
		// generic import-error toast.
		GoDbAdapter mDbHelper = new GoDbAdapter(app);
		try {
			// Parameters Uri... params will be an array of length 1 containing as
			// params[0] the uri for the sgf file to be imported
			Uri importuri = params[0];
			mDbHelper.open();
			// The task passes itself so the adapter can call displayToast with notices while
			// unpacking.
			Long game = mDbHelper.importSGFFile(importuri, this);
			mDbHelper.close();
			return game;
		} catch (Exception e) {
			mDbHelper.close();
		}
		return NO_GAME;
	}

	/*
	 * onProgressUpdate(Progress...) is invoked on UI thread after call to
	 * publishProgress(Progress...)
	 */
	@Override
	protected void onProgressUpdate(CharSequence... toasts)
	{
		// toasts is an array with length 1
		Toast toast = Toast.makeText(app, toasts[0],
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/*
	 * Display toast. Call from non-UI thread only.
	 */
	public void displayToast (CharSequence toast)
	{
		publishProgress(toast);
	}

	/* invoked on UI thread after call to doInBackground */
	@Override
	protected void onPostExecute(Long game) {
		// Both branches finish the host activity, so it only lives for the length of the import.
		if (game.equals(NO_GAME)) {
			CharSequence text = app.getResources().getText(
					R.string.toast_sgf_import_error);
			Toast toast = Toast.makeText(app, text,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			app.finish();
		} else {
			GoDbAdapter mDbHelper = new GoDbAdapter(app);
			mDbHelper.open();
			Intent i = new Intent(app, PlayLocalGame.class);
			i.putExtra("game", game);
			/*
			 * If game is unfinished then open last position in game, else start
			 * at move 0 but let it be possible to start replay from any node in
			 * the game.
			 */
			if (mDbHelper.isGameUnfinished(game)) {
				i.putExtra("node", mDbHelper.latestNode(game));
				i.putExtra(GoBoardView.KEY_MODE, GoBoardView.GAME_MODE);
			} else {
				i.putExtra("node", 0);
				i.putExtra(GoBoardView.KEY_MODE, GoBoardView.PLAYBACK_MODE);
			}
			// The adapter stays open until isGameUnfinished and latestNode have read from it.
			app.startActivity(i);
			mDbHelper.close();
			app.finish();
		}
	}

}
