/*
 * Lists every saved game from GoDbAdapter in a cursor-backed list with a thumbnail per row. A tap
 * opens the game in PlayLocalGame, resuming unfinished games at their latest node and replaying
 * finished ones from node 0. A long press offers delete, export and, depending on the game state,
 * playback or resume, each through its own dialog. Export first needs write permission to external
 * storage. When a request is needed, the chosen game is kept in mSelected, the result is recorded
 * in two flags, and onResume then shows the filename dialog or the denial toasts. setThumbnailSize
 * stores the thumbnail side that GameListViewBinder reads.
 */
package org.calveLin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import org.elriRia.R;

public class GameListFragment extends ListFragment {
    /**
     * Context menu item ids, matched in onContextItemSelected.
     */
    static final int MENU_DELETE_ID = 0;
    static final int MENU_EXPORT_SGF_ID = 1;
    static final int MENU_PLAYBACK_ID = 2;
    static final int MENU_RESUME_ID = 3;

    static final String FRAGMENT_DELETE_TAG = "delete";
    /**
     * Request code checked in onRequestPermissionsResult to recognise this fragment's storage
     * request.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;
    static public final String KEY_THUMBNAIL_SIZE = "THUMBNAIL_SIZE";
    /**
     * Set by the permission callback and read, then cleared, in onResume.
     */
    Boolean mPermissionGranted;
    Boolean mPermissionRequested;
    /**
     * Game waiting for export while the permission prompt is open; it is saved and restored with
     * the instance state.
     */
    long mSelected;
    
    private GoDbAdapter mDbHelper;
    private Cursor mCursor;
    
    public GameListFragment() {
        mPermissionRequested = false;
        mPermissionGranted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        
        mDbHelper = new GoDbAdapter(activity);
        mDbHelper.open();

        mCursor = this.mDbHelper.fetchAllGames();
        // Managing the cursor lets the activity deactivate and requery it with its own lifecycle;
        // onDestroyView undoes this.
        activity.startManagingCursor(mCursor);

        // Each column name maps by position to the view id at the same index, so both arrays must
        // keep the same order and length.
        String[] from = new String[] { "black", "white", "date", "result", "board_image" };
        int[] to = new int[] { R.id.blackName, R.id.whiteName, R.id.date, R.id.result, R.id.boardImage };

        SimpleCursorAdapter adapter =
            new SimpleCursorAdapter(activity, R.layout.game_list_item, mCursor, from, to);

        // The binder handles the thumbnail image and the unfinished-result text; other columns use
        // the adapter's default binding.
        adapter.setViewBinder(new GameListViewBinder(activity));
        setListAdapter(adapter);

        registerForContextMenu(getListView());
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            mSelected = savedInstanceState.getLong("game");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the selected game
        outState.putLong("game", mSelected);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mDbHelper != null) {
        	// The cursor is released from the activity before the adapter is closed, and only if
        	// onActivityCreated got as far as creating the adapter.
        	getActivity().stopManagingCursor(mCursor);
        	this.mDbHelper.close();
	    }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        /* if the game is unfinished, resume it, other than that open in playback mode */
        boolean unfinished = this.mDbHelper.isGameUnfinished(id);
        Intent intent;
        if (unfinished) {
            intent = new Intent(getActivity(), PlayLocalGame.class);
            intent.putExtra("game", id);
            intent.putExtra("node", this.mDbHelper.latestNode(id));
            intent.putExtra(GoBoardView.KEY_MODE, GoBoardView.GAME_MODE);
            startActivity(intent);
        } else {
            intent = new Intent(getActivity(), PlayLocalGame.class);
            intent.putExtra("game", id);
            intent.putExtra("node", 0);
            intent.putExtra(GoBoardView.KEY_MODE, GoBoardView.PLAYBACK_MODE);
            startActivity(intent);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        long id = info.id;
        // Only one of playback or resume is offered: unfinished games get playback, finished games
        // with no result set get resume, and other games get neither; delete and export are always
        // added.
        boolean isGameUnfinished = this.mDbHelper.isGameUnfinished(id);
        if (isGameUnfinished) {
        	menu.add(0, MENU_PLAYBACK_ID, 0, R.string.playback_game);
        } else if (this.mDbHelper.hasNoResultSet(id)){
        	menu.add(0, MENU_RESUME_ID, 0, R.string.resume_game);
        }
        menu.add(0, MENU_DELETE_ID, 0, R.string.delete_game);
        menu.add(0, MENU_EXPORT_SGF_ID, 0, R.string.export_game);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long id = info.id;
    	// prepare to show a dialog if the selected action needs one
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
    	Intent i;
        switch (item.getItemId()) {
        	// Any earlier delete dialog is removed before the new one is shown, so taps in quick
        	// succession do not stack dialogs.
        	case MENU_DELETE_ID:
        		/*
             	* display a dialog to double check the user wants to delete this game
             	*/
            	// Remove any previous instance of the dialog
            	Fragment prevDFL = mFragmentManager.findFragmentByTag(FRAGMENT_DELETE_TAG);
            	if (prevDFL != null) {
            		mFragmentTransaction.remove(prevDFL);
            	}
            	mFragmentTransaction.addToBackStack(null);
            	GameListDialog mGameListDialog = GameListDialog.newInstance(id);
            	mGameListDialog.setOnGameDeletedListener(
            			new GameListDialog.OnGameDeletedListener() {
            				public void refresh() {
            					// Requerying the managed cursor makes the list drop the deleted
            					// row.
            					GameListFragment.this.mCursor.requery();
            				}
            	});
    			mGameListDialog.show(mFragmentTransaction, FRAGMENT_DELETE_TAG);

            	return true;
        	case MENU_EXPORT_SGF_ID:
            	// Remove any previous instance of the dialog
            	Fragment prevEFD = mFragmentManager.findFragmentByTag(EditExportFilenameDialog.FRAGMENT_EDIT_FILENAME_TAG);
            	if (prevEFD != null) {
            		mFragmentTransaction.remove(prevEFD);
            	}
            	mFragmentTransaction.addToBackStack(null);
        		/*
        		 * check if storage permissions granted to write to shared storage files
        		 */
        		if (ContextCompat.checkSelfPermission(getActivity(),
        				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        			// Permission is not granted
        			mSelected = id;
        	        this.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        	        		REQUEST_WRITE_PERMISSION);
        		} else {
        			// The stored game name is the suggested filename; a null name makes
        			// EditExportFilenameDialog use its default.
        			String filename = this.mDbHelper.getGameName(id);
        			EditExportFilenameDialog.showExportFilenameDialog(getActivity(), id, filename);
        		}


        		return true;
        	case MENU_PLAYBACK_ID:
        		// start a new local game activity to play out the game moves
        		i = new Intent(getActivity(), PlayLocalGame.class);
        		i.putExtra("game", id);
               	i.putExtra("node", 0);
               	i.putExtra(GoBoardView.KEY_MODE, GoBoardView.PLAYBACK_MODE);
        		startActivity(i);
        		return true;
        	case MENU_RESUME_ID:
        		// ask before marking the game as unfinished
        		Fragment prevMAU = mFragmentManager.findFragmentByTag("mark_as_unfinished");
        		if (prevMAU != null) {
        			mFragmentTransaction.remove(prevMAU);
        		}
        		mFragmentTransaction.addToBackStack(null);
        		// The false argument and the "mark_as_unfinished" tag are passed as they stand;
        		// the dialog takes over from here.
        		MarkAsUnfinishedDialog.newInstance(id, false).show(mFragmentTransaction, "mark_as_unfinished");
        		return true;
        	default:
            	return super.onContextItemSelected(item);
        }
    }

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// an interrupted request has no results
		if (grantResults.length == 0 && permissions.length == 0) {
			return;
		}
		if (requestCode == REQUEST_WRITE_PERMISSION) {
			mPermissionRequested = true;
			// Permission counts as granted only for exactly one result equal to
			// PERMISSION_GRANTED; anything else counts as denied.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission has been granted, the export filename
				// dialog is shown in onResume
				mPermissionGranted = true;
			} else {
				mPermissionGranted = false;
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs once per request: the flag is cleared first, so later resumes do nothing until a
		// new request completes.
		if (mPermissionRequested) {
			mPermissionRequested = false;
			if (mPermissionGranted) {
				Long game = mSelected;
	        	String filename = mDbHelper.getGameName(game);
				EditExportFilenameDialog.showExportFilenameDialog(getActivity(), game, filename);
			} else {
                EditExportFilenameDialog.showToastPermissionDenied(getActivity());
            }
		}
	}
	
	/**
	 * Thumbnail side is a third of the shorter display side; the division is on ints, so for 1080
	 * by 1920 it gives 360, and for 700 pixels it gives 233 before Math.floor is applied.
	 */
	public static void setThumbnailSize(Context context) {
		Point point = DisplayUtils.getDisplayResolution(context);
		// thumbnails are a third of the shorter side of the display
    	int thumbnailSideLimitingPixelsFloor = (int) Math.floor(
    			(point.x > point.y ? point.y : point.x) / 3);
       	SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
       	settingsEditor.putInt(KEY_THUMBNAIL_SIZE, thumbnailSideLimitingPixelsFloor);
        // SharedPreferencesCompat.apply is used to write the value.
        SharedPreferencesCompat.apply(settingsEditor);
    }
}
