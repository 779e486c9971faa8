/*
 * Moves a child's profile between a users row and fields. set() fills the object from a cursor and
 * get() builds ContentValues for an insert or update. Both convert dates to and from text through
 * DataBaseHelper and keep gender as its ordinal. Being Serializable, a whole profile can travel in
 * a Bundle or Intent.
 */
package il.co.telvevan.mobile.android.childev.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of users: a child's profile. set() reads by position in COLUMNS order.
 */
public class UserObj implements Serializable {
	private static final long serialVersionUID = 1L;
	//column names
	public static final String COLUMN_RID = "rid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_CREATE_DATE = "createDate";

	/**
	 * set() reads fields in this array's order, so a new or moved column must move with its read
	 * there.
	 */
	public static final String[] COLUMNS = {
		COLUMN_RID,
		COLUMN_NAME,
		COLUMN_DATE,
		COLUMN_GENDER,
		COLUMN_IMAGE,
		COLUMN_CREATE_DATE
	};

	/**
	 * Stored by ordinal, so new values go at the end.
	 */
	public enum Gender {
		MALE,
		FEMALE
	}

	private int rid;
	private String name;
	private Date date;
	private Gender gender;
	private byte[] image;
	private Date createDate;

	/**
	 * The cursor must come from a query projecting COLUMNS, or every positional read below lands
	 * on the wrong column.
	 */
	public void set(Cursor cursor) {
		int index = 0;
		rid = cursor.getInt(index++);
		name = cursor.getString(index++);
		date = DataBaseHelper.stringTimeToDate(cursor.getString(index++));
		// The stored integer indexes Gender.values(), e.g. a stored 1 reads back as FEMALE.
		gender = Gender.values()[cursor.getInt(index++)];
		image = cursor.getBlob(index++);
		createDate = DataBaseHelper.stringTimeToDate(cursor.getString(index++));
	}

	/**
	 * A rid of 0 is left out so SQLite assigns the row id on insert.
	 */
	public ContentValues get() {
		ContentValues vals = new ContentValues();
		if (rid != 0) {
			vals.put(COLUMN_RID, rid);
		}
		vals.put(COLUMN_NAME, name);
		// Dates are written as text by the same DataBaseHelper conversion that set() reverses on
		// reading.
		vals.put(COLUMN_DATE, DataBaseHelper.dateToStringTime(date));
		vals.put(COLUMN_GENDER, gender.ordinal());
		vals.put(COLUMN_IMAGE, image);
		vals.put(COLUMN_CREATE_DATE, DataBaseHelper.dateToStringTime(createDate));
		return vals;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * PNG bytes of the child's picture.
	 */
	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	/**
	 * Decodes the stored bytes on each call, so every caller gets a new Bitmap; it expects image
	 * to hold bytes.
	 */
	public Bitmap getImageBitmap() {
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
