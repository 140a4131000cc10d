/*
 * Checks the content provider that serves the game database file. After a game is stored, opening
 * databases/go read-only must give a descriptor as long as the file on disk. A write mode, another
 * path and any query must all be refused.
 */
package org.calveLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoDbProviderTest {

	@Test
	public void theDatabaseFileIsServedReadOnlyAndNothingElse() throws Exception {
		// A game is stored first, so the database file whose length is compared below has been
		// written.
		Driver.db().createGame("Ann", "Bob", 9);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri database = Uri.parse("content://org.elriRia.provider/databases/go");
		ParcelFileDescriptor file = resolver.openFileDescriptor(database, "r");
		assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("go").length(), file.getStatSize());
		file.close();
		// Each pair is a path and a mode that must end in FileNotFoundException; reaching fail
		// means the provider opened it.
		for (String[] refused : new String[][] {{"/databases/go", "rw"}, {"/databases/other", "r"}}) {
			try {
				resolver.openFileDescriptor(Uri.parse("content://org.elriRia.provider" + refused[0]), refused[1]);
				fail(refused[0] + " " + refused[1]);
			} catch (FileNotFoundException expected) {
			}
		}
		try {
			resolver.query(database, null, null, null, null);
			fail("query");
		} catch (UnsupportedOperationException expected) {
		}
	}
}
