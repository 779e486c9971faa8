/*
 * Maps one key/value row of the settings table to an object and back: set reads a cursor row by
 * position in COLUMNS order, and get builds the ContentValues that DataBaseHelper.setSetting
 * inserts.
 */
package il.co.telvevan.mobile.android.childev.DB;

import android.content.ContentValues;
import android.database.Cursor;

public class SettingObj {
	//table
	public static final String TABLE = "settings";
	//columns
	public static final String COLUMN_RID = "rid";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";
	
	public static final String[] COLUMNS = {
		COLUMN_RID,
		COLUMN_KEY,
		COLUMN_VALUE
	};
	
	private int rid;
	private String key;
	private String value;
	
	public void set(Cursor cursor) {
		int index = 0;
		rid = cursor.getInt(index++);
		key = cursor.getString(index++);
		value = cursor.getString(index++);
	}
	
	public ContentValues get() {
		ContentValues vals = new ContentValues();
		// DataBaseHelper.setSetting never sets rid, so its inserts carry only key and value.
		if (rid != 0) {
			vals.put(COLUMN_RID, rid);
		}
		vals.put(COLUMN_KEY, key);
		vals.put(COLUMN_VALUE, value);
		return vals;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
