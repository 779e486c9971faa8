package il.co.telvevan.mobile.android.childev;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * Each test gets a fresh application; the database helper is a static singleton, so it is
 * dropped before each test to be built again over that application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetDataBaseHelper() throws Exception {
		Field instance = DataBaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected static DataBaseHelper db() {
		return DataBaseHelper.getInstance();
	}

	protected static Date monthsAgo(int months, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -months);
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar.getTime();
	}

	/** Stores a child born the given months ago and makes it the current one. */
	protected static UserObj addChild(String name, int ageMonths, UserObj.Gender gender) {
		UserObj user = new UserObj();
		user.setName(name);
		user.setDate(monthsAgo(ageMonths, 0));
		user.setCreateDate(new Date());
		user.setGender(gender);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
		user.setImage(png.toByteArray());
		db().createUser(user);
		db().setCurrentUser(user);
		return user;
	}

	/** Stores a result of the child's for an activity. */
	protected static UserActivityObj store(UserObj child, int activityId, boolean succeeded, Date date) {
		UserActivityObj result = new UserActivityObj();
		result.setUserId(child.getRid());
		result.setActivityId(activityId);
		result.setSucceeded(succeeded);
		result.setDate(date);
		db().createUserActivity(result);
		return result;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Focuses a date field, which opens its DatePickerDialog, and sets the date there. */
	protected static void pickDate(View dateText, Date date) {
		dateText.requestFocus();
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static BaseFragment top(FragmentActivity activity) {
		idle();
		return BaseFragment.getTopBaseFragment(activity);
	}
}
