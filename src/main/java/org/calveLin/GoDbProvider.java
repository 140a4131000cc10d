/*
 * Serves the app's game database file "go" to other apps as a read-only file descriptor, and
 * refuses every other content provider operation by throwing. Callers must ask for the path
 * "/databases/go" with mode "r". The file is found through the context's database path on each
 * openFile call, so the provider keeps no state of its own.
 */
package org.calveLin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/* read-only provider to allow other programs to read game database */

public class GoDbProvider extends ContentProvider
{
	/**
	 * Prefix that the URI path is compared against. Appending "go" gives the only accepted path,
	 * "/databases/go".
	 */
	static final String DATABASE_PATH = "/databases/";
	static final String READ_ONLY = "r";
	

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) 
    							throws FileNotFoundException 
	{
		String path = uri.getPath();
		// Both tests are exact string matches. A mode of "rw" or "w" falls through to the
		// exception, and so does any other path such as "/databases/other".
		if (path.equals(DATABASE_PATH+"go") &&
			mode.equals(READ_ONLY))
			return ParcelFileDescriptor.open(
					getContext().getDatabasePath("go"), 
					ParcelFileDescriptor.MODE_READ_ONLY);
		
		throw new FileNotFoundException(path+" not found");
	}

	@Override
	public String getType(Uri uri) 
	{
		// There are no rows or MIME types. Only openFile returns data.
		throw new UnsupportedOperationException("getType not supported");
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) 
	{
		throw new UnsupportedOperationException("query not supported");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		throw new UnsupportedOperationException("insert not supported");
	}        

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		throw new UnsupportedOperationException("delete not supported");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, 
			String[] selectionArgs) 
	{
		throw new UnsupportedOperationException("update not supported");
	}
	
	@Override
	public boolean onCreate() 
	{
	     // Nothing to set up here, because openFile resolves the database file fresh on every
	     // call.
	     return true;
	}
}
