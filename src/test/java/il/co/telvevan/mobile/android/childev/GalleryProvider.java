package il.co.telvevan.mobile.android.childev;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Plays the device's media store for a gallery pick: any content://media uri resolves to the
 * file that the test chose.
 */
public class GalleryProvider extends ContentProvider {
	static String sPath;
	static boolean sNoPathColumn;
	static Cursor sCursor;

	/** Installs the provider and returns the uri that the gallery app would hand back. */
	static Uri pick(String path) {
		sPath = path;
		sNoPathColumn = false;
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
		return Uri.parse("content://media/external/images/media/1");
	}

	/** As pick, from a provider whose rows have no file path column. */
	static Uri pickWithNoPathColumn() {
		Uri uri = pick(null);
		sNoPathColumn = true;
		return uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { sNoPathColumn ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.MediaColumns.DATA });
		cursor.addRow(new Object[] { sPath });
		sCursor = cursor;
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
