/*
 * Binds cursor rows of the game list to their views. The constructor reads the stored thumbnail
 * side and picks the largest bundled corner image whose size does not exceed it. It then scales
 * that image to a square fallback. setViewValue draws each row's stored thumbnail, or the fallback
 * when there is none or decoding runs out of memory. It also swaps the stored "Unfinished" result
 * for the localized text.
 */
package org.calveLin;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.elriRia.R;

public class GameListViewBinder implements SimpleCursorAdapter.ViewBinder {
	/**
	 * Pixel side from GameListFragment.setThumbnailSize, applied as the minimum width and height
	 * of every image view.
	 */
	private int mThumbnailSize;
	private Bitmap mDefaultImageIfNoThumbnail;
	private final CharSequence translation; 

	public GameListViewBinder(Context c) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
    	// Defaults to 0 when the preference was never written.
    	mThumbnailSize = settings.getInt(GameListFragment.KEY_THUMBNAIL_SIZE, 0);
        translation = c.getResources().getText(R.string.result_unfinished);
    	int resourceToGet;
    	// Picks the largest image whose size is not above the thumbnail side: a side of 300 picks
    	// the 266 image, and any side below 106 picks the 80 image.
    	if (mThumbnailSize >= 533) {
    		resourceToGet = R.drawable.board_curl_corner_533;
    	} else if (mThumbnailSize >= 512) {
    		resourceToGet = R.drawable.board_curl_corner_512;
    	} else if (mThumbnailSize >= 400) {
    		resourceToGet = R.drawable.board_curl_corner_400;
    	} else if (mThumbnailSize >= 376) {
    		resourceToGet = R.drawable.board_curl_corner_376;
    	} else if (mThumbnailSize >= 360) {
    		resourceToGet = R.drawable.board_curl_corner_360;
    	} else if (mThumbnailSize >= 266) {
    		resourceToGet = R.drawable.board_curl_corner_266;
    	} else if (mThumbnailSize >= 256) {
    		resourceToGet = R.drawable.board_curl_corner_256;
    	} else if (mThumbnailSize >= 250) {
    		resourceToGet = R.drawable.board_curl_corner_250;
    	} else if (mThumbnailSize >= 245) {
    		resourceToGet = R.drawable.board_curl_corner_245;
    	} else if (mThumbnailSize >= 240) {
    		resourceToGet = R.drawable.board_curl_corner_240;
    	} else if (mThumbnailSize >= 213) {
    		resourceToGet = R.drawable.board_curl_corner_213;
    	} else if (mThumbnailSize >= 200) {
        	resourceToGet = R.drawable.board_curl_corner_200;
    	} else if (mThumbnailSize >= 184) {
    		resourceToGet = R.drawable.board_curl_corner_184;
    	} else if (mThumbnailSize >= 180) {
    		resourceToGet = R.drawable.board_curl_corner_180;
    	} else if (mThumbnailSize >= 160) {
    		resourceToGet = R.drawable.board_curl_corner_160;
    	} else if (mThumbnailSize >= 106) {
    		resourceToGet = R.drawable.board_curl_corner_106;
    	} else {
    		resourceToGet = R.drawable.board_curl_corner_80;
    	}
    	@SuppressWarnings("deprecation")
		Bitmap resourceDecoded = BitmapFactory.decodeResource(c.getResources(), resourceToGet);
    	// The chosen image is scaled to an exact mThumbnailSize square, so rows without a
    	// thumbnail have the same size as rows with one.
    	mDefaultImageIfNoThumbnail =
    			Bitmap.createScaledBitmap(resourceDecoded, mThumbnailSize, mThumbnailSize, false);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    // Any ImageView is treated as the thumbnail column, whatever its column index.
	    if (view instanceof ImageView) {
	        ImageView imageView = (ImageView) view;
	        imageView.setMinimumWidth(mThumbnailSize);
	        imageView.setMinimumHeight(mThumbnailSize);
	        byte[] blob = cursor.getBlob(columnIndex);
	        if (blob != null) {
	        	try {
	        		imageView.setImageBitmap(
	        				BitmapFactory.decodeByteArray(
	        						blob, 0, blob.length));
	        	} catch (OutOfMemoryError e) {
	        		imageView.setImageBitmap(mDefaultImageIfNoThumbnail);
	        	}
	        } else {
	        	imageView.setImageBitmap(mDefaultImageIfNoThumbnail);
	        }
	        return true;
	    } else if (columnIndex == 5) {
	    	if (view instanceof TextView) {
	    		String storedResult = cursor.getString(columnIndex);
	    		TextView resultViewField = (TextView) view;
	    		if ("Unfinished".equals(storedResult)) {
	    			resultViewField.setText(translation);
	    			return true;
	    		}
	    	}
	    }
	    // Returning false lets SimpleCursorAdapter bind the value itself, as text for the name,
	    // date and other result columns.
	    return false;
	}
}
