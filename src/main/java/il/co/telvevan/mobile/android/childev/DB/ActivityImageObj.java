package il.co.telvevan.mobile.android.childev.DB;

import android.database.Cursor;

/**
 * One row of activity_images: a picture shown for an activity.
 */
public class ActivityImageObj {
	public static final String COLUMN_ACTIVITY_ID = "activity_id";
	public static final String COLUMN_POSITION = "position";
	public static final String COLUMN_URL = "url";

	public static final String[] COLUMNS = {
		COLUMN_ACTIVITY_ID,
		COLUMN_POSITION,
		COLUMN_URL
	};

	private String url;

	/**
	 * Only the url is kept; activity_id and position serve the query's filter and order.
	 */
	public void set(Cursor cursor) {
		url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
	}

	/**
	 * A drawable's file name with its extension, e.g. illustration_0033.png.
	 */
	public String getUrl() {
		return url;
	}
}
