/*
 * Holds one activity row read from the activities table joined with its interactive-type table
 * and, for non-male users, with its female-text table. getTable and getColumns pick the FROM
 * clause and the column list by gender; a caller runs that query and hands each row to set, which
 * reads the columns by position. The two column arrays therefore list fields in the same order set
 * reads them, and differ only in whether title and help come from alias a or af.
 */
package il.co.telvevan.mobile.android.childev.DB;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

public class ActivityObj implements Serializable {
	private static final long serialVersionUID = 1L;
	//column names
	public static final String COLUMN_ID = "a.rid";
	public static final String COLUMN_CATEGORY = "a.category";
	public static final String COLUMN_TITLE_MALE = "a.title";
	public static final String COLUMN_TITLE_FEMALE = "af.title";
	public static final String COLUMN_HELP_MALE = "a.help";
	public static final String COLUMN_HELP_FEMALE = "af.help";
	public static final String COLUMN_AGE_GREEN = "a.age_green";
	public static final String COLUMN_AGE_YELLOW = "a.age_yellow";
	public static final String COLUMN_AGE_RED = "a.age_red";
	public static final String COLUMN_INTERACTIVE_TYPE = "ai.interactive_type";
	//table
	public static final String TABLE_MALE = "activities "
			+ "as a left join activities_interactive as ai "
			+ "on a.rid = ai.rid";
	/**
	 * Left joins keep every activity even when it has no female text or interactive row; the af
	 * and ai columns then come back null.
	 */
	public static final String TABLE_FEMALE = "activities "
			+ "as a left join activities_female "
			+ "as af on "
			+ " a.rid = af.rid "
			+ "left join activities_interactive as ai "
			+ "on a.rid = ai.rid";
	//columns
	public static final String [] COLUMNS_MALE = {
		COLUMN_ID,
		COLUMN_CATEGORY,
		COLUMN_TITLE_MALE,
		COLUMN_HELP_MALE,
		COLUMN_AGE_GREEN,
		COLUMN_AGE_YELLOW,
		COLUMN_AGE_RED,
		COLUMN_INTERACTIVE_TYPE
	};
	/**
	 * Order must match set: id, category, title, help, the three ages, then interactive type.
	 */
	public static final String [] COLUMNS_FEMALE = {
		COLUMN_ID,
		COLUMN_CATEGORY,
		COLUMN_TITLE_FEMALE,
		COLUMN_HELP_FEMALE,
		COLUMN_AGE_GREEN,
		COLUMN_AGE_YELLOW,
		COLUMN_AGE_RED,
		COLUMN_INTERACTIVE_TYPE
	};
	public enum InteractiveType {
		INTERACTIVE_NONE,
		INTERACTIVE_SOUND,
		INTERACTIVE_TRACKING,
		INTERACTIVE_IDENTIFICATION;
		/**
		 * Maps a stored integer to a constant: 1 to 3 give the constant with that ordinal, so 2
		 * gives INTERACTIVE_TRACKING, while 0, negatives and anything above 3 give
		 * INTERACTIVE_NONE.
		 */
		static InteractiveType getInteractiveType (int ord) {
			InteractiveType ans = INTERACTIVE_NONE;
			if ((ord <= INTERACTIVE_IDENTIFICATION.ordinal()) && (ord > 0)) {
				ans = InteractiveType.values()[ord];
			}
			return ans;
		}
	}
	//property variables
	private int id;
	private int category;
	private String title;
	private String help;
	/**
	 * These ages are compared against DateUtil.getMonthDiff results when DataBaseHelper sorts
	 * activities into its lists.
	 */
	private int ageGreen;
	private int ageYellow;
	private int ageRed;
	private InteractiveType interactiveType;
	/**
	 * Reads the current cursor row by index, so the query must select columns in COLUMNS_MALE or
	 * COLUMNS_FEMALE order; the last value passes through getInteractiveType, so unknown codes
	 * become INTERACTIVE_NONE.
	 */
	public void set(Cursor cursor) {
		int index = 0;
		id = cursor.getInt(index++);
		category = cursor.getInt(index++);
		title = cursor.getString(index++);
		help = cursor.getString(index++);
		ageGreen = cursor.getInt(index++);
		ageYellow = cursor.getInt(index++);
		ageRed = cursor.getInt(index++);
		interactiveType = InteractiveType.getInteractiveType(cursor.getInt(index++));
	}
	//getters and setters
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHelp() {
		return help;
	}
	public void setHelp(String help) {
		this.help = help;
	}
	public int getAgeGreen() {
		return ageGreen;
	}
	public void setAgeGreen(int ageGreen) {
		this.ageGreen = ageGreen;
	}
	public int getAgeYellow() {
		return ageYellow;
	}
	public void setAgeYellow(int ageYellow) {
		this.ageYellow = ageYellow;
	}
	public int getAgeRed() {
		return ageRed;
	}
	public void setAgeRed(int ageRed) {
		this.ageRed = ageRed;
	}
	public InteractiveType getInteractiveType() {
		return interactiveType;
	}
	public void setInteractiveType(InteractiveType interactiveType) {
		this.interactiveType = interactiveType;
	}
	
	/**
	 * Any gender other than MALE, including null, gets the female join.
	 */
	public static String getTable(UserObj.Gender gender) {
		if (gender == UserObj.Gender.MALE) {
			return TABLE_MALE;
		} else {
			return TABLE_FEMALE;
		}
	}
	
	/**
	 * Must be paired with getTable for the same gender, since the female columns name alias af,
	 * which only TABLE_FEMALE defines.
	 */
	public static String []getColumns(UserObj.Gender gender) {
		if (gender == UserObj.Gender.MALE) {
			return COLUMNS_MALE;
		} else {
			return COLUMNS_FEMALE;
		}
	}
	
	/**
	 * Two objects are equal only when every stored field matches, including the interactive type.
	 * Title and help may be null, as from the female join with no row of its own.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		if (o instanceof ActivityObj) {
			ActivityObj that = (ActivityObj)o;
			ans = ((this.id == that.id) &&
						(this.category == that.category) &&
						TextUtils.equals(this.title, that.title) &&
						TextUtils.equals(this.help, that.help) &&
						(this.ageGreen == that.ageGreen) &&
						(this.ageYellow == that.ageYellow) &&
						(this.ageRed == that.ageRed) &&
						(this.interactiveType == that.interactiveType));
		}
		return ans;
	}
}
