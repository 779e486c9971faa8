/*
 * Tests the data rules behind the app through the DataBaseHelper that db() returns. It covers the
 * first start and upgrade of the stored database, and the split of activities into now, soon and
 * later by the child's age and stored results. It also covers the previous-activity rule, which
 * stored result is chosen, settings defaults, the media of unsaved records, the ID check digit and
 * the splash picture rotation. Results are seeded with store and dates with monthsAgo, and
 * resetDataBaseHelper stands for a new app start over the same files.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper.ActivityType;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.NumberValidator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RulesTest extends AppTestCase {

	private static Context context() {
		return ChildDevApplication.getAppContext();
	}

	/**
	 * The database version sits in the default shared preferences under "version". A value of 0
	 * means none has been written yet.
	 */
	private static int storedVersion() {
		return PreferenceManager.getDefaultSharedPreferences(context()).getInt("version", 0);
	}


	/**
	 * Reduces activities to their ids so their order can be compared as a plain list.
	 */
	private static List<Integer> ids(List<ActivityObj> activities) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ActivityObj activity : activities) {
			ids.add(activity.getId());
		}
		return ids;
	}

	@Test
	public void aFirstStartCopiesTheDatabaseAndWritesTheDefaultsOnce() throws Exception {
		UserObj child = addChild("יואב", 1, UserObj.Gender.MALE);
		assertEquals(5, db().getActivities(DataBaseHelper.ActivityCategory.CATEGORY_LANGUAGE, child).size());
		// After a first start the version is 2 and no telvevan_old.db exists, since there was
		// nothing to upgrade from.
		assertEquals(2, storedVersion());
		assertFalse(context().getDatabasePath("telvevan_old.db").exists());
		assertEquals("18:00", db().getSetting("notificationTime"));
		db().setSetting("notificationTime", "07:30");
		db().setSetting("notifications", false);

		// A restart must keep the values set above rather than write the defaults again.
		// notificationSound, which was never changed, still reads its default of true.
		resetDataBaseHelper();
		assertEquals("07:30", db().getSetting("notificationTime"));
		assertFalse(db().getSettingBoolean("notifications"));
		assertTrue(db().getSettingBoolean("notificationSound"));
	}

	@Test
	public void anOlderVersionIsUpgradedKeepingChildrenResultsAndSettings() throws Exception {
		UserObj child = addChild("נועה", 7, UserObj.Gender.FEMALE);
		UserActivityObj result = store(child, 3, true, monthsAgo(1, 0));
		db().setSetting("notificationTime", "20:15");
		// Marking the stored version as 1 makes the next start treat the database as older and run
		// the upgrade.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("version", 1).commit();

		resetDataBaseHelper();
		assertEquals(child.getRid(), db().getCurrentUser().getRid());
		assertEquals("נועה", db().getCurrentUser().getName());
		ActivityObj three = new ActivityObj();
		three.setId(3);
		assertEquals(result.getRid(), db().getUserActivity(child, three).getRid());
		assertEquals("20:15", db().getSetting("notificationTime"));
		assertEquals(2, storedVersion());
		// The upgrade leaves the earlier database behind as telvevan_old.db. It carries the child,
		// her result and the setting into the new database.
		assertTrue(context().getDatabasePath("telvevan_old.db").exists());
		assertEquals(5, db().getActivities(DataBaseHelper.ActivityCategory.CATEGORY_SOCIAL, child).size());
	}

	@Test
	public void activitiesFallIntoNowSoonAndLaterByAgeAndResult() {
		UserObj girl = addChild("נועה", 5, UserObj.Gender.FEMALE);
		// Worked case for a five-month-old girl: activity 1 failed, while 6, 12 and 20 succeeded a
		// month ago. The succeeded ones appear in no group. The failed 1 stays in "now" and is
		// listed first, giving now [1,2,17,7], soon [3,13] and the rest later.
		store(girl, 1, false, monthsAgo(1, 0));
		store(girl, 6, true, monthsAgo(1, 0));
		store(girl, 12, true, monthsAgo(1, 0));
		store(girl, 20, true, monthsAgo(1, 0));
		List<ActivityObj> now = db().getActivitiesForUser(ActivityType.ACTIVITY_NOW, girl);
		assertEquals(Arrays.asList(1, 2, 17, 7), ids(now));
		assertEquals("מרימה את הראש בשכיבה על הבטן", now.get(0).getTitle());
		assertEquals(Arrays.asList(3, 13), ids(db().getActivitiesForUser(ActivityType.ACTIVITY_CLOSE, girl)));
		assertEquals(Arrays.asList(8, 4, 14, 18, 5, 9, 10, 15, 19), ids(db().getActivitiesForUser(ActivityType.ACTIVITY_FUTURE, girl)));
		// One entry for each of the three groups.
		assertEquals(3, db().getActivitiesForUserInTypes(girl).length);
	}

	@Test
	public void theFirstRunTakesWhatWasStillAheadAtProfileCreationInYellowOrder() {
		UserObj boy = addChild("יואב", 5, UserObj.Gender.MALE);
		// Backdating the profile by two months and storing it again sets the creation age to three
		// months. The full list is built from that age, leaves out 12 because it has a stored
		// success, and begins with 2.
		boy.setCreateDate(monthsAgo(2, 0));
		db().createUser(boy);
		store(boy, 12, true, monthsAgo(1, 0));
		List<ActivityObj> all = db().getActivitiesForUser(ActivityType.ACTIVITY_ALL, boy);
		assertEquals(Arrays.asList(2, 7, 17, 3, 13, 8, 4, 14, 18, 5, 9, 10, 15, 19, 20), ids(all));
		assertEquals("מתהפך מהבטן לגב", all.get(0).getTitle());
	}

	@Test
	public void thePreviousActivityAndTheStoredResultAreFoundByTheirRules() {
		UserObj child = addChild("יואב", 8, UserObj.Gender.MALE);
		// Index 2 of the rough motor category has activity 2 as its previous one, and index 0 has
		// none. Once activity 2 is stored as done, no previous activity is returned for index 2.
		ActivityObj walk = db().getActivities(DataBaseHelper.ActivityCategory.CATEGORY_MOTORIC_ROUGH, child).get(2);
		assertEquals(2, db().getPreviousActivity(child, walk).getId());
		ActivityObj first = db().getActivities(DataBaseHelper.ActivityCategory.CATEGORY_MOTORIC_ROUGH, child).get(0);
		assertNull(db().getPreviousActivity(child, first));
		store(child, 2, true, monthsAgo(2, 0));
		assertNull(db().getPreviousActivity(child, walk));

		// Failed earlier and done later: the latest result counts, the newest of its day first.
		store(child, 3, false, monthsAgo(3, 0));
		// Both results carry the same date, so only the higher rid tells them apart.
		UserActivityObj latestOld = store(child, 3, false, monthsAgo(1, 0));
		UserActivityObj latestNew = store(child, 3, true, monthsAgo(1, 0));
		assertEquals(latestNew.getRid(), db().getUserActivity(child, walk).getRid());
		assertTrue(latestNew.getRid() > latestOld.getRid());

		// An activity with no title or help, as a girl's with no row of her own, compares too.
		assertFalse(TestRunTest.activity(3).equals(walk));
		assertTrue(TestRunTest.activity(3).equals(TestRunTest.activity(3)));
	}

	@Test
	public void recordsNotStoredYetKeepTheirMediaInFilesOfTheirOwn() throws Exception {
		// Neither record has been stored, yet each must keep its own image file. The widths 30 and
		// 40 show that the second image did not overwrite the first.
		UserActivityObj first = new UserActivityObj();
		UserActivityObj second = new UserActivityObj();
		assertTrue(first.createImage(UserActivityObj.ImageType.PICTURE_TYPE, png(30).getPath()));
		assertTrue(second.createImage(UserActivityObj.ImageType.PICTURE_TYPE, png(40).getPath()));
		assertEquals(30, first.getImageBitmap().getWidth());
		assertEquals(40, second.getImageBitmap().getWidth());
	}

	/**
	 * Writes a PNG that is width pixels wide and 10 tall to a temp file removed when the JVM
	 * exits. The quality argument of 0 is ignored for PNG, which is lossless.
	 */
	private static File png(int width) throws Exception {
		File file = File.createTempFile("picture", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
		out.close();
		return file;
	}

	@Test
	public void settingsReadMissingBooleansAsTrueAndMissingNumbersAsMinusOne() {
		// A missing boolean reads as true and a missing int as -1. Setting a key again replaces
		// its value. "TRUE" reads as true, but "yes" reads as false.
		assertTrue(db().getSettingBoolean("missing"));
		assertEquals(-1, db().getSettingInt("missing"));
		db().setSetting("count", 3);
		db().setSetting("count", 4);
		assertEquals(4, db().getSettingInt("count"));
		db().setSetting("flag", "TRUE");
		assertTrue(db().getSettingBoolean("flag"));
		db().setSetting("flag", "yes");
		assertFalse(db().getSettingBoolean("flag"));
	}

	@Test
	public void idNumbersPassTheirCheckDigit() {
		// The expected results fit a check where digits are weighted 1 and 2 alternately from the
		// right and each two-digit product is replaced by its digit sum. "18" gives 8+2=10 and
		// "123456782" gives 40, both multiples of ten. Ending in 9 instead gives 47.
		assertTrue(NumberValidator.validateIdNumber("18"));
		assertTrue(NumberValidator.validateIdNumber("123456782"));
		assertFalse(NumberValidator.validateIdNumber("123456789"));
		assertFalse(NumberValidator.validateIdNumber("1"));
		assertFalse(NumberValidator.validateIdNumber("12345678a"));
		assertFalse(NumberValidator.validateIdNumber(""));
	}

	@Test
	public void theSplashPictureCyclesThroughFourAcrossStarts() throws Exception {
		// Each start shows the next of the four pictures, so the fifth start wraps back to
		// splash1.
		int[] expected = { R.drawable.splash1, R.drawable.splash2, R.drawable.splash3, R.drawable.splash4, R.drawable.splash1 };
		for (int shown : expected) {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			ImageView image = (ImageView) splash.findViewById(R.id.splashImage);
			assertEquals(shown, shadowOf(image.getDrawable()).getCreatedFromResId());
			splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Waits up to two seconds for the splash to finish after the touch, so that each start
			// is over before the next one is built.
			for (long end = SystemClock.uptimeMillis() + 2000; !splash.isFinishing() && SystemClock.uptimeMillis() < end; ) {
				Thread.sleep(20);
			}
		}
		assertEquals(1, db().getSettingInt("splash"));
	}
}
