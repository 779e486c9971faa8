package il.co.telvevan.mobile.android.childev.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import il.co.telvevan.mobile.android.childev.ChildDevApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Copies src over dst, replacing what dst held.
	 */
	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				transfer(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The whole asset as UTF-8 text.
	 */
	public static String readAssetFile(String fileName) throws IOException {
		InputStream in = ChildDevApplication.getAppContext().getAssets().open(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transfer(in, out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Resolves a content URI to a file path by reading the DATA column of the first row returned
	 * by the query, or null where the provider has no such column.
	 */
	public static String getPath(Uri uri, Context context) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		try {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			cursor.close();
		}
	}

	private static void transfer(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
	}
}
