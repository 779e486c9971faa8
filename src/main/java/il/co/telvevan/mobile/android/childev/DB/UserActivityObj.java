/*
 * Maps one row of the user_activities table to a Serializable object and back. set(Cursor) reads a
 * row by column position, and get() builds the ContentValues used to write it. Any attached
 * picture or video is kept as a file name relative to the app's data directory. createImage copies
 * a source file there under that name. getImagePath, getImageBitmap and getImageThumbnail read the
 * file back from the same place.
 */
package il.co.telvevan.mobile.android.childev.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import il.co.telvevan.mobile.android.childev.ChildDevApplication;
import il.co.telvevan.mobile.android.childev.util.FileUtil;
import il.co.telvevan.mobile.android.childev.util.ImageHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * This is the main object of Child Development consumer activity
 * database table
 */
public class UserActivityObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "user_activities";

    //column inside the DB
    public static final String COLUMN_RID = "rid";
    public static final String COLUMN_USERID = "userId";
    public static final String COLUMN_ACTIVITYID = "activityId";
    public static final String COLUMN_SUCCEEDED = "succeeded";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_IMAGE_TYPE = "imageType";
    public static final String COLUMN_IMAGE = "image";

    /**
     * Keep this order in step with set(), which reads columns by index; query with this array as
     * the projection so the cursor matches.
     */
    public static final String[] COLUMNS = {  COLUMN_RID, COLUMN_USERID, COLUMN_ACTIVITYID, COLUMN_SUCCEEDED,
            COLUMN_DATE, COLUMN_IMAGE_TYPE, COLUMN_IMAGE};

    /**
     * Stored in the database by ordinal (PICTURE_TYPE 0, VIDEO_TYPE 1), so reordering or inserting
     * constants changes the meaning of rows already saved.
     */
    public enum ImageType{
        PICTURE_TYPE,
        VIDEO_TYPE
    }

    int rid;
    int userId;
    int activityId;
    boolean succeeded;
    Date date;
    ImageType imageType;
    String image;

    /**
     * Assumes the cursor's columns come in COLUMNS order. succeeded is true only for a stored 1,
     * and the stored image type is used directly as an index into ImageType.values().
     */
    public void set(Cursor cursor) {
        int cursorPosition = 0;
        rid = cursor.getInt(cursorPosition++);
        userId = cursor.getInt(cursorPosition++);
        activityId = cursor.getInt(cursorPosition++);
        succeeded = (cursor.getInt(cursorPosition++) == 1);
        date = DataBaseHelper.stringTimeToDate(cursor.getString(cursorPosition++));
        imageType = ImageType.values()[cursor.getInt(cursorPosition++)];
        image = cursor.getString(cursorPosition++);
    }

    /**
     * Leaving rid out when it is 0 lets the insert assign a new rid instead of writing 0. A null
     * imageType is stored as 0, so it reads back as PICTURE_TYPE.
     */
    public ContentValues get() {
        //create a Content Values object to hold the object data for database
        ContentValues values = new ContentValues();
        //if rid is 0  then its a new object that was never entered
        //into the database
        if (rid != 0)
            values.put(COLUMN_RID, rid);
        values.put(COLUMN_USERID, userId);
        values.put(COLUMN_ACTIVITYID, activityId);
        // SQLite keeps the boolean as 1 or 0, which matches the == 1 check in set().
        values.put(COLUMN_SUCCEEDED, succeeded);
        values.put(COLUMN_DATE, DataBaseHelper.dateToStringTime(date));
        if(imageType == null)
            values.put(COLUMN_IMAGE_TYPE, 0);
        else
            values.put(COLUMN_IMAGE_TYPE, imageType.ordinal());
        values.put(COLUMN_IMAGE, image);

        return values;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public String getImage() {
        return image;
    }

    public String getImagePath(){
        Context context = ChildDevApplication.getAppContext();
        // The stored name is relative, so the full path is always rebuilt from the current data
        // directory.
        return context.getApplicationInfo().dataDir+ File.separator+image;
    }

    public Bitmap getImageThumbnail(){
        // Builds a micro-size video-frame thumbnail from the stored file.
        return ThumbnailUtils.createVideoThumbnail(getImagePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    public Bitmap getImageBitmap(){
        // Passes 500 by 500 as the size bounds to ImageHelper.
        return ImageHelper.getImageFromFile(getImagePath(), 500, 500);
    }

    /**
     * The file name is built from rid; an object with rid 0, not stored yet, takes a new file of
     * its own. On copy failure, or with no source path, image becomes null and false is returned,
     * but imageType keeps the new type.
     */
    public boolean createImage(ImageType type, String filePath){
        imageType = type;
        if (filePath == null) {
            image = null;
            return false;
        }
        Context context = ChildDevApplication.getAppContext();
        String path = context.getApplicationInfo().dataDir;
        // The name comes from rid and the source extension. For example, rid 7 with "a.png" gives
        // "UserActivity_7.png", and with "a.gif" it gives "UserActivity_7.jpg". Videos always get
        // ".mp4".
        if(type == ImageType.PICTURE_TYPE){
            if(filePath.endsWith(".png"))    {
                image = String.format("UserActivity_%d.png", rid);
            }
            else {
                image = String.format("UserActivity_%d.jpg", rid);
            }
        }
        else{
            image = String.format("UserActivity_%d.mp4", rid);
        }
        String fullFilePath = path+ File.separator+image;
        try {
            // Unsaved objects all have rid 0. So each one gets a unique temp file in the data
            // directory, with the same extension, and image takes that file's name.
            if (rid == 0) {
                File own = File.createTempFile("UserActivity_0_", image.substring(image.lastIndexOf('.')), new File(path));
                image = own.getName();
                fullFilePath = own.getPath();
            }
            FileUtil.copy(new File(filePath), new File(fullFilePath));
        } catch (IOException e) {
            e.printStackTrace();
            image = null;
            return false;
        }

        return true;
    }
}
