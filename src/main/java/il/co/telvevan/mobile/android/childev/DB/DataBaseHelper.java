/*
 * Owns the app's SQLite file: first use copies a prebuilt database out of the assets, and a
 * version number kept in default shared preferences triggers copying a fresh asset with the user
 * tables carried over from the old file. One instance is built lazily through getInstance, and its
 * constructor also seeds the notification settings. Every query method opens the database, reads
 * or writes, and closes it before returning, mapping rows into the row classes through their set
 * methods. Activity lists split activities by the user's month age against their green, yellow and
 * red ages and filter them by the user's latest recorded attempt.
 */
package il.co.telvevan.mobile.android.childev.DB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import il.co.telvevan.mobile.android.childev.ChildDevApplication;
import il.co.telvevan.mobile.android.childev.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DataBaseHelper extends SQLiteOpenHelper {
	static final String TAG = DataBaseHelper.class.getSimpleName();
    /**
     * Name both of the asset in the assets folder and of the database file in the app's database
     * directory.
     */
    private static String DB_NAME = "telvevan.db";
	/**
	 * Absolute path of the database file, used as the copy target and as the base for the renamed
	 * old file.
	 */
	private String mPath;
    private final Context mContext;
    
	/**
	 * Shared singleton, built on the first getInstance call.
	 */
	private static DataBaseHelper mInstance = null;
	/**
	 * Compared with the "version" preference at construction; raising it makes the next
	 * construction run updateDataBase.
	 */
	private static final int DATABASE_VERSION = 2;
	private static String DB_DATE_FORMAT="yyyy-MM-dd";

	/**
	 * MAX_ACTIVITY marks how many list types getActivitiesForUserInTypes builds; ACTIVITY_ALL sits
	 * after it, so that method never builds it.
	 */
	public enum ActivityType {
		ACTIVITY_NOW,
		ACTIVITY_CLOSE,
		ACTIVITY_FUTURE,
		MAX_ACTIVITY,
		ACTIVITY_ALL
	}

	public enum ActivityCategory {
		CATEGORY_MOTORIC_ROUGH,
		CATEGORY_MOTORIC_SOFT,
		CATEGORY_SOCIAL,
		CATEGORY_LANGUAGE;
		/**
		 * Stored category codes start at 1, so CATEGORY_SOCIAL, ordinal 2, gives 3.
		 */
		public int getCode() {
			return ordinal() + 1;
		}
	}
	
	/**
	 * Synchronized so two threads cannot both build an instance; the first call does the file copy
	 * and any update on the calling thread.
	 */
	public static synchronized DataBaseHelper getInstance() {
		
        if (mInstance == null) {
            mInstance = new DataBaseHelper(ChildDevApplication.getAppContext());
        }
        return mInstance;
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    private DataBaseHelper(Context context) {

    	super(context, DB_NAME, null, DATABASE_VERSION);
    	// Set before checkDataBase and the copy methods run, since they write to this path.
    	mPath = context.getDatabasePath(DB_NAME).getAbsolutePath(); 
        this.mContext = context;
        // On a fresh install createDataBase also stores the current version, so the update below
        // is skipped.
        if (!checkDataBase()) {
        	createDataBase();
        }
        // A missing preference reads as 0, which is below DATABASE_VERSION and forces an update of
        // an existing file.
        int version =  PreferenceManager.getDefaultSharedPreferences(ChildDevApplication.getAppContext()).getInt("version",0);
        if (version < DATABASE_VERSION) {
        	updateDataBase();
        }
        
        // Defaults are written only when a key is missing, so values the user changed survive each
        // construction.
        if (getSetting("notifications") == null) {
        	setSetting("notifications", Boolean.TRUE.toString());
        }
        if (getSetting("notificationSound") == null) {
        	setSetting("notificationSound", Boolean.TRUE.toString());
        }
        if (getSetting("notificationTime") == null) {
        	setSetting("notificationTime", "18:00");
        }
    }	

    // =============== DB Manipulations ====================================
    
    /**
     * Check that the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(){
    	// Only the file's existence is checked; a present file is never replaced here.
    	File database = mContext.getDatabasePath(DB_NAME);
    	return database.exists();
    }
 
    
    /**
     * Creates an empty database on the system and rewrites it with your own database.
     * */
    @SuppressLint("CommitPrefEdits")
	private void createDataBase() {
    	//By calling this method an empty database will be created into the default system path
        //of your application so we can overwrite that database with our database.
    	getReadableDatabase();
    	// The readable call just before creates the database directory and an empty file, which
    	// copyDataBase then overwrites; a failed copy ends in an Error.
    	try {
    		copyDataBase();
    	} catch (IOException e) {
    		throw new Error("Error copying database");
    	}
    	// Recording the version here stops the constructor from running updateDataBase on the
    	// fresh copy.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChildDevApplication.getAppContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt("version", DATABASE_VERSION);
	    editor.commit();
    }
 
    /**
     * Renames the current file to telvevan_old.db and copies the fresh asset into the original path.
     * It then attaches the old file and copies the three user tables across, keeping their rid
     * values.
     */
    @SuppressLint("CommitPrefEdits")
	private void updateDataBase() {
    	//Open read database
    	getReadableDatabase().close();
    	// For example, a path ending in databases/telvevan.db becomes databases/telvevan_old.db.
    	String oldDatabasePath = mPath.replace(DB_NAME, "telvevan_old.db");
    	// The helper's connection is closed just before so the file can be renamed with no handle
    	// open on it.
    	File databaseFile = new File(mPath);
    	File oldDatabaseFile = new File(oldDatabasePath);
    	//Rename files
    	boolean success = databaseFile.renameTo(oldDatabaseFile);
    	// A failed rename throws an Error before any copy, leaving the current file in place.
    	if (success) {
	    	try {
				copyDataBase();
			} catch (IOException e) {
	    		throw new Error("Error copying database");	
			}
	    	// This connection opens the freshly copied asset file at mPath.
	    	SQLiteDatabase db = getWritableDatabase();
	    	// ATTACH runs before beginTransaction because SQLite refuses to attach a database
	    	// inside a transaction.
	    	String attachQuery = "ATTACH DATABASE \"" + oldDatabasePath + "\""
                    + " AS oldDB;";
            db.execSQL(attachQuery);
            // The three copies share one transaction and commit together at endTransaction.
            db.beginTransaction();
            // Copying rid as well keeps user_activities.userId and the CurrentUser setting
            // pointing at the same user rows.
            String transferUsers = "INSERT INTO users(rid, name, date, gender, image, createDate) SELECT rid, name, date, gender, image, createDate FROM oldDB.users;";
            db.execSQL(transferUsers);
            String transferUserActivities = "INSERT INTO user_activities (rid,userId,activityId,succeeded,date,imageType,image) SELECT rid,userId,activityId,succeeded,date,imageType,image FROM oldDB.user_activities;";
            db.execSQL(transferUserActivities);
            String transferSettings = "INSERT INTO settings (rid,key,value) SELECT rid,key,value FROM oldDB.settings;";
            db.execSQL(transferSettings);
            db.setTransactionSuccessful();
            db.endTransaction();
            // The version is stored only after the transfer has committed.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChildDevApplication.getAppContext());
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt("version", DATABASE_VERSION);
		    editor.commit();
    	} else {
    		throw new Error("Error renaming database");	
    	}
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring a bytestream.
     * */
    private void copyDataBase() throws IOException{
    	//Open your local db as the input stream
    	InputStream myInput = mContext.getAssets().open(DB_NAME);
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(mPath);

    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// Reads up to 1024 bytes at a time until read returns -1 at end of stream, writing only
    	// the bytes actually read.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    
    /**
     * Empty because the schema comes from the copied asset file, not from SQL run here.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty because version changes are handled in the constructor through the preference version
     * and updateDataBase.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    //===========================================================
	public void createUser(UserObj newUser) {    		
		SQLiteDatabase database = getWritableDatabase();
		// insertWithOnConflict returns the new row id, or -1 on failure, which is stored back on
		// the user; CONFLICT_REPLACE deletes a clashing row and inserts this one.
		long rid = database.insertWithOnConflict("users", "rid", newUser.get(), SQLiteDatabase.CONFLICT_REPLACE);
		newUser.setRid((int)rid);
		database.close();
	}
	
    public UserObj getUser(int id) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.query("users", UserObj.COLUMNS, "rid=?", new String[] {String.valueOf(id)}, null, null, null);
		UserObj user = new UserObj();
		// Returns null when no row has this rid.
		if (!cursor.moveToFirst()) {
			user = null;
		} else {
			user.set(cursor);
		}
		cursor.close();
		database.close();		
		return user;
	}
    
	public void removeUser(UserObj user) {
		SQLiteDatabase database = getReadableDatabase();		
		// The user's activity records go first, so no user_activities rows are left pointing at a
		// removed rid.
		database.delete("user_activities", "userId=?", new String[] {String.valueOf(user.getRid())});
		database.delete("users", "rid=?", new String[] {String.valueOf(user.getRid())});
		database.close();
	}
    
	public List<UserObj> getAllUsers() {
		List<UserObj> ans = new LinkedList<UserObj>();
		SQLiteDatabase database = getReadableDatabase();		
		Cursor cursor = database.query("users", UserObj.COLUMNS, null, null, null, null, null);
		// An empty table gives an empty list, not null.
		if (cursor.moveToFirst()) {
			do {
				UserObj user = new UserObj();
				user.set(cursor);
				ans.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();		
		return ans;
	}
    
	public UserObj getCurrentUser() {
		// The current user is a rid stored as text; null comes back if it was never set or that
		// row no longer exists, and a non-numeric value makes parseInt throw.
		String strUID = getSetting("CurrentUser");
		UserObj user = null;
		if (strUID != null) {
			int id = Integer.parseInt(strUID);			
			user = getUser(id);			
		}
		return user;
	}
	
	public void setCurrentUser(UserObj user) {		
		setSetting("CurrentUser", String.valueOf(user.getRid()));					
	}
	//=========================================================
	public void setSetting(String key, String value) {
		SQLiteDatabase database = getWritableDatabase();
		SettingObj set = new SettingObj();
		set.setKey(key); set.setValue(value);
		// rid is never set on this SettingObj, so the row holds only key and value; with
		// CONFLICT_REPLACE any constraint clash drops the old row first.
		database.insertWithOnConflict(SettingObj.TABLE, null, set.get(), SQLiteDatabase.CONFLICT_REPLACE);
		database.close();
	}
	
	public void setSetting(String key, boolean value) {
		setSetting(key, String.valueOf(value));
	}
	
	public void setSetting(String key, int value) {
		setSetting(key, String.valueOf(value));
	}
	
	public String getSetting(String key) {
		String value = null;
		SQLiteDatabase database = getReadableDatabase();		
		// Only the first matching row is read; a missing key gives null.
		Cursor cursor = database.query(SettingObj.TABLE, SettingObj.COLUMNS, SettingObj.COLUMN_KEY+"=?", new String[] {key}, null, null, null);
		if (!cursor.moveToFirst()) {
			value = null;
		} else {
			SettingObj set = new SettingObj();
			set.set(cursor);
			value = set.getValue();
		}
		cursor.close();
		database.close();
		return value;
	}
	
	public boolean getSettingBoolean(String key) {
		String value = getSetting(key);
		// A missing setting counts as true; any value other than "true", ignoring case, gives
		// false.
		return value == null ? true : Boolean.valueOf(value);
	}
	
	public int getSettingInt(String key) {
		String value = getSetting(key);
		// A missing setting gives -1; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		return value == null ? -1 : Integer.valueOf(value);
	}
	//=========================================================
	public void createUserActivity(UserActivityObj activity) {    		
		SQLiteDatabase database = getWritableDatabase();
		// The new row id, or -1 on failure, is written straight into the object's rid field.
		activity.rid = (int)database.insertWithOnConflict("user_activities", "rid", activity.get(), SQLiteDatabase.CONFLICT_REPLACE);
		database.close();
	}
	
    public UserActivityObj getUserActivity(UserObj user, ActivityObj activity) {
		SQLiteDatabase database = getReadableDatabase();
		// Stays null when the user has no record for this activity.
		UserActivityObj ret = null;
		// The order is date descending, then rid descending, with limit 1. Among records sharing
		// the latest date, the newest rid is returned.
		Cursor cursor = database.query("user_activities", UserActivityObj.COLUMNS, 
				"userId=? and activityId=?", 
				new String[] {String.valueOf(user.getRid()), String.valueOf(activity.getId())}, null, null, "date desc,rid desc",
				"1");
		if (cursor.moveToFirst()) {
			ret = new UserActivityObj();
			ret.set(cursor);
		}
		cursor.close();
		database.close();		
		return ret;
	}
	
	public List<ActivityObj> getActivities(ActivityCategory category, UserObj user) {
		SQLiteDatabase database = getReadableDatabase();		
		// The filter uses getCode, so CATEGORY_MOTORIC_ROUGH matches category 1; rows come back by
		// green age, then id.
		Cursor cursor = database.query(ActivityObj.getTable(user.getGender()), ActivityObj.getColumns(user.getGender()),
				ActivityObj.COLUMN_CATEGORY +"=?", 
				new String[] {String.valueOf(category.getCode())}, null, null, ActivityObj.COLUMN_AGE_GREEN+","+ActivityObj.COLUMN_ID);
		List<ActivityObj> ans = new LinkedList<ActivityObj>();
		if (cursor.moveToFirst()) {
			do {
				ActivityObj activity = new ActivityObj();
				activity.set(cursor);
				ans.add(activity);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();		
		return ans;
	}

	@SuppressWarnings("unchecked")
	public LinkedList<ActivityObj>[] getActivitiesForUserInTypes(UserObj user){
		// Length is MAX_ACTIVITY.ordinal(), 3, holding the NOW, CLOSE and FUTURE lists at indexes
		// 0 to 2 in enum order.
		LinkedList<ActivityObj> [] ans = new LinkedList[ActivityType.MAX_ACTIVITY.ordinal()];
		for (int i = 0 ; i < ActivityType.MAX_ACTIVITY.ordinal(); i++) {
			ans[i] = getActivitiesForUser(ActivityType.values()[i], user);
		}
		return ans;
	}
	
	public LinkedList<ActivityObj> getActivitiesForUser(ActivityType type, UserObj user) {
		// Age is the month difference from the user's date to now; at age 10, green ages up to 10
		// go to NOW, 11 and 12 to CLOSE, and 13 or more to FUTURE.
		int age = DateUtil.getMonthDiff(user.getDate(), new Date());
		String where = "";
		List<String> tparams = new LinkedList<String>();
		switch (type) {
			case ACTIVITY_NOW:
				where = ActivityObj.COLUMN_AGE_GREEN + " <= ? ";
				tparams.add(String.valueOf(age));
				break;
			case ACTIVITY_CLOSE:
				where = ActivityObj.COLUMN_AGE_GREEN + " > ? and " + ActivityObj.COLUMN_AGE_GREEN + " < ? ";
				tparams.add(String.valueOf(age));
				tparams.add(String.valueOf(age+3));
				break;
			case ACTIVITY_FUTURE:
				where = ActivityObj.COLUMN_AGE_GREEN + " >= ? ";
				tparams.add(String.valueOf(age+3));
				break;
			case ACTIVITY_ALL: {
				// ALL compares red age against the month difference between the user's date and
				// create date, not the current age.
				int createage = DateUtil.getMonthDiff(user.getDate(), user.getCreateDate());
				where = ActivityObj.COLUMN_AGE_RED + " > ?";
				tparams.add(String.valueOf(createage));
			}
				break;
			// MAX_ACTIVITY leaves where empty with no arguments, so the query selects every row of
			// the join.
			case MAX_ACTIVITY:
				break;
			default:
				break;
		}
		LinkedList<ActivityObj> ans = new LinkedList<ActivityObj>();
		SQLiteDatabase database = getReadableDatabase();	
		Log.d(TAG,"The sql that is run" + where);
		// ALL orders by yellow age and every other type by green age, with id breaking ties.
		Cursor cursor = database.query(ActivityObj.getTable(user.getGender()), ActivityObj.getColumns(user.getGender()),
				where, 
				tparams.toArray(new String[tparams.size()]), null, null, (type == ActivityType.ACTIVITY_ALL)? ActivityObj.COLUMN_AGE_YELLOW+","+ActivityObj.COLUMN_ID : ActivityObj.COLUMN_AGE_GREEN+","+ActivityObj.COLUMN_ID);
		if (cursor.moveToFirst()) {
			do {
				ActivityObj activityObj = new ActivityObj();
				activityObj.set(cursor);
				// Each row costs one more query, for the user's latest record of that activity.
				UserActivityObj userActivity = getUserActivity(user, activityObj);
				// NOW and ALL test red age against the current age: at age 10 an activity with red
				// age 8 needs a record that has not succeeded, one with red age 14 also passes
				// with no record; other types drop only activities whose latest record succeeded.
				if ((type == ActivityType.ACTIVITY_NOW) || (type == ActivityType.ACTIVITY_ALL)) {
					// past the red age only activities already tried and not yet succeeded are kept
					if (activityObj.getAgeRed() <= age) {
						if ((userActivity != null) && (userActivity.succeeded == false)) {
							ans.add(activityObj);
						}
					} else {
						if ((userActivity == null) || (userActivity.succeeded == false)) {
							ans.add(activityObj);
						}
					}
				} else  if (((userActivity == null) || (userActivity.succeeded == false))) {
					ans.add(activityObj);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();		
		return ans;
	}
	
	public ActivityObj getPreviousActivity(UserObj user, ActivityObj current) {
		ActivityObj ans = null;
		SQLiteDatabase database = getReadableDatabase();		
		// Looks in the current activity's category for activities with a lower red age, taking the
		// one with the highest green age, then highest id; if current red age is 12, only red ages
		// of 11 or less qualify.
		Cursor cursor = database.query(ActivityObj.getTable(user.getGender()), ActivityObj.getColumns(user.getGender()),
				"age_red < ? and category = ?", 
				new String[] {String.valueOf(current.getAgeRed()), String.valueOf(current.getCategory())}, null, null,
				ActivityObj.COLUMN_AGE_GREEN+" desc"+", "+ActivityObj.COLUMN_ID + " desc",
				"1");
		if (!cursor.moveToFirst()) {
			cursor.close();
			database.close();
		} else {
			ActivityObj activityObj = new ActivityObj();
			activityObj.set(cursor);
			// Cursor and connection are released before getUserActivity, which opens its own.
			cursor.close();
			database.close();		
			UserActivityObj userActivityObj = this.getUserActivity(user, activityObj);
			// The earlier activity is returned only when it was never tried or its latest record
			// did not succeed; otherwise the result stays null.
			if ((userActivityObj == null) || (userActivityObj.succeeded == false)) {
				ans = activityObj;
			}
		}
		return ans;
	}
	
	public List<ActivityImageObj> getActivityImages(ActivityObj activity) {
		LinkedList<ActivityImageObj> ans = new LinkedList<ActivityImageObj>();
		SQLiteDatabase database = getReadableDatabase();		
		// Images for one activity come sorted by their position column; none gives an empty list.
		Cursor cursor = database.query("activity_images", ActivityImageObj.COLUMNS, "activity_id=?", 
				new String[] {String.valueOf(activity.getId())}, null, null, "position");
		if (cursor.moveToFirst()) {
			do {
				ActivityImageObj activityImage = new ActivityImageObj();
				activityImage.set(cursor);
				ans.add(activityImage);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();		
		return ans;
	}
	
	public List<QAndAObj> getQAndAs() {
		LinkedList<QAndAObj> ans = new LinkedList<QAndAObj>();
		SQLiteDatabase database = getReadableDatabase();			
		// No order clause, so rows come in whatever order SQLite returns them.
		Cursor cursor = database.query(QAndAObj.TABLE, QAndAObj.COLUMNS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				QAndAObj qandaObj = new QAndAObj();
				qandaObj.set(cursor);
				ans.add(qandaObj);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();		
		return ans;
	}

	public static Date stringTimeToDate(final String stringTime) {
		try {
			// A new formatter per call, since SimpleDateFormat instances are not thread-safe;
			// Locale.US keeps the digits ASCII under any device locale, and unparseable input
			// throws an Error wrapping the ParseException.
			return new SimpleDateFormat(DB_DATE_FORMAT, Locale.US).parse(stringTime);
		} catch (ParseException e1) {
			throw new Error(e1);
		}
	}
	
	public static String dateToStringTime(final Date date) {

		// null maps to null; otherwise the same yyyy-MM-dd pattern that stringTimeToDate parses.
		return date == null ? null : new SimpleDateFormat(DB_DATE_FORMAT, Locale.US).format(date);

	}
}
