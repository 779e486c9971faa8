/*
 * Robolectric tests of the child screens, driven through MainActivity the way a user would drive
 * them: the drawer, ChildListFragment and ChildFragment. Each test seeds children with addChild,
 * builds the activity and reaches screens by clicking views. After each step it reads the top
 * fragment once the main looper is idle. Camera and gallery replies are fed back with
 * receiveResult for the intent the screen started. Results are checked both on screen and in what
 * DataBaseHelper has stored.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

public class ChildTest extends AppTestCase {

	@Test
	public void addingTheFirstChildStoresItAndStartsTheFirstTestRun() {
		// With no stored child this is a first start, so the explanation screen is on top and its
		// start button leads to ChildFragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		top(main).getView().findViewById(R.id.startButton).performClick();
		ChildFragment child = (ChildFragment) top(main);
		assertEquals(main.getString(R.string.child_notice),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		TextView name = (TextView) child.getView().findViewById(R.id.nameText);
		name.setText("ד");
		pickDate(child.getView().findViewById(R.id.dateText), monthsAgo(4, 0));
		View save = child.getView().findViewById(R.id.saveButton);
		// A one-letter name keeps save disabled, with a color filter on its background. The longer
		// name below enables it and drops the filter.
		assertFalse(save.isEnabled());
		assertNotNull(((NinePatchDrawable) save.getBackground().getCurrent()).getPaint().getColorFilter());
		name.setText("דנה");
		assertTrue(save.isEnabled());
		assertNull(((NinePatchDrawable) save.getBackground().getCurrent()).getPaint().getColorFilter());
		// One click moves the switch off its starting gender, which the stored FEMALE confirms
		// later.
		child.getView().findViewById(R.id.genderSwitch).performClick();

		// A press that a scroll takes over leaves the button as it was.
		ImageView photoButton = (ImageView) child.getView().findViewById(R.id.photoButton);
		photoButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(photoButton.getColorFilter());
		photoButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertNull(photoButton.getColorFilter());
		photoButton.performClick();
		// The positive button of the picture source dialog chooses the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// The camera's picture comes back in the data extra; its width of 30 is what the stored
		// picture is checked against.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		child.getView().findViewById(R.id.saveButton).performClick();
		UserObj stored = db().getCurrentUser();
		assertEquals("דנה", stored.getName());
		assertEquals(UserObj.Gender.FEMALE, stored.getGender());
		assertEquals(30, stored.getImageBitmap().getWidth());
		assertEquals(1, db().getAllUsers().size());
		// Saving the first child ends the first start: a test run is pushed over the home and
		// isFirst turns false.
		assertTrue(top(main) instanceof TestFragment);
		assertFalse(main.isFirst());
	}

	@Test
	public void editingAChildFromTheListReplacesItsRowWithAGalleryPicture() throws Exception {
		// Yoav is row 0 of the child list, the row edited below.
		UserObj yoav = addChild("יואב", 10, UserObj.Gender.MALE);
		addChild("מיכל", 3, UserObj.Gender.FEMALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChildListFragment list = openChildList(main);
		// In edit mode each row shows a delete button, and a row tap opens that child for editing
		// rather than only making it current.
		list.getView().findViewById(R.id.editButton).performClick();
		ListView children = (ListView) list.getView().findViewById(R.id.childList);
		assertEquals(View.VISIBLE, children.getAdapter().getView(0, null, children).findViewById(R.id.deleteButton).getVisibility());
		shadowOf(children).performItemClick(0);

		ChildFragment child = (ChildFragment) top(main);
		TextView name = (TextView) child.getView().findViewById(R.id.nameText);
		assertEquals("יואב", name.getText().toString());
		name.setText("יואבי");
		ImageView picture = (ImageView) child.getView().findViewById(R.id.childImage);
		Drawable before = picture.getDrawable();
		// A picture that the gallery gives no file for decodes to nothing, as on a device, and
		// leaves the child's own.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(main).receiveResult(pickFromGallery(main, child), Activity.RESULT_OK, new Intent().setData(GalleryProvider.pick(null)));
		assertSame(before, picture.getDrawable());
		Intent gallery = pickFromGallery(main, child);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File file = File.createTempFile("gallery", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
		out.close();
		// A real 50-pixel-wide PNG file, so the stored width shows that the gallery picture
		// replaced the camera one.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(GalleryProvider.pick(file.getPath())));
		child.getView().findViewById(R.id.saveButton).performClick();

		// Still two children: editing rewrites Yoav's row instead of adding one, and leaves him
		// current.
		assertEquals(2, db().getAllUsers().size());
		UserObj stored = db().getUser(yoav.getRid());
		assertEquals("יואבי", stored.getName());
		assertEquals(50, stored.getImageBitmap().getWidth());
		assertEquals(yoav.getRid(), db().getCurrentUser().getRid());
	}

	@Test
	public void tappingAChildMakesItCurrentForTheDrawerAndTheHome() {
		UserObj yoav = addChild("יואב", 10, UserObj.Gender.MALE);
		addChild("מיכל", 3, UserObj.Gender.FEMALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Michal, added last, is current when the activity starts.
		assertEquals("מיכל", headerName(drawer));
		ChildListFragment list = openChildList(main);
		shadowOf((ListView) list.getView().findViewById(R.id.childList)).performItemClick(0);

		assertEquals(yoav.getRid(), db().getCurrentUser().getRid());
		assertEquals("יואב", headerName(drawer));
		OperationsFragment home = (OperationsFragment) top(main);
		ListView operations = (ListView) home.getView().findViewById(R.id.operationsList);
		// Row 0 is the first section title, so row 1 is that section's first activity for the
		// ten-month-old now current.
		View firstActivity = operations.getAdapter().getView(1, null, operations);
		assertEquals("אוסף חפץ קטן באגודל ובאצבע", ((TextView) firstActivity.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void deletingAChildAsksAndThenRemovesItWithItsResults() {
		addChild("יואב", 10, UserObj.Gender.MALE);
		UserObj michal = addChild("מיכל", 3, UserObj.Gender.FEMALE);
		// A stored result for activity 11 gives the delete something beyond the child's own row to
		// remove.
		store(michal, 11, false, new Date());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChildListFragment list = openChildList(main);
		list.getView().findViewById(R.id.editButton).performClick();
		ListView children = (ListView) list.getView().findViewById(R.id.childList);
		// Michal is row 1 of the list.
		children.getAdapter().getView(1, null, children).findViewById(R.id.deleteButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.child_list_remove_msg, "מיכל"), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(1, db().getAllUsers().size());
		// The list's adapter is refreshed as well, down to one row.
		assertEquals(1, children.getAdapter().getCount());
		ActivityObj activity = new ActivityObj();
		activity.setId(11);
		// No result remains for the removed child and activity 11.
		assertNull(db().getUserActivity(michal, activity));
	}

	@Test
	public void theAgeTextCountsDaysWeeksMonthsAndYears() {
		addChild("יואב", 10, UserObj.Gender.MALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Add opens an empty ChildFragment, whose date field is exercised below.
		openChildList(main).getView().findViewById(R.id.addButton).performClick();
		View date = top(main).getView().findViewById(R.id.dateText);
		// Three days back is expected to read as 4 days, and 20 days back as 3 weeks.
		pickDate(date, monthsAgo(0, 3));
		assertEquals("4 ימים", ((TextView) date).getText().toString());
		pickDate(date, monthsAgo(0, 20));
		assertEquals("3 שבועות", ((TextView) date).getText().toString());
		// Twenty-seven months back reads as two years and 3 months.
		pickDate(date, monthsAgo(27, 0));
		assertEquals("שנתיים ו-3 חודשים", ((TextView) date).getText().toString());
		// Whole months only; the helper may have gone one month further back than asked, so the
		// text uses its returned count.
		int months = pickMonthsAndDaysAgo(date, 4, 0);
		assertEquals(months + " חודשים", ((TextView) date).getText().toString());
		// The month wording depends on whether the helper kept 2 months or moved to 3; the days
		// part does not change.
		months = pickMonthsAndDaysAgo(date, 2, 2);
		assertEquals((months == 2 ? "חודשיים" : "3 חודשים") + " ויומיים", ((TextView) date).getText().toString());
		months = pickMonthsAndDaysAgo(date, 2, 5);
		assertEquals((months == 2 ? "חודשיים" : "3 חודשים") + " ו-5 ימים", ((TextView) date).getText().toString());
	}

	@Test
	public void theDatePickerOpensAgainOnAChildExactlyThirtyMonthsOld() {
		addChild("יואב", 30, UserObj.Gender.MALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChildListFragment list = openChildList(main);
		list.getView().findViewById(R.id.editButton).performClick();
		shadowOf((ListView) list.getView().findViewById(R.id.childList)).performItemClick(0);
		View date = top(main).getView().findViewById(R.id.dateText);
		date.requestFocus();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// The picker opens on the stored birth date, whose day of the month is today's day 30
		// months back.
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.MONTH, -30);
		assertEquals(earliest.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());

		// Cancelling and focusing again must open a fresh, showing dialog, not leave the field
		// unable to open one.
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		date.requestFocus();
		idle();
		assertNotSame(picker, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Picks a birth date the days and then at least the months back, taking one month more where
	 * the shorter month lacks today's day, so that the age is whole months and the days; returns
	 * the months.
	 */
	private static int pickMonthsAndDaysAgo(View date, int months, int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -days);
		Calendar birth = (Calendar) day.clone();
		birth.add(Calendar.MONTH, -months);
		// For example, on March 31 with months 1 and days 0, February gives the 28th, not the
		// 31st, so January 31 is taken and 2 is returned.
		if (birth.get(Calendar.DAY_OF_MONTH) != day.get(Calendar.DAY_OF_MONTH)) {
			birth = (Calendar) day.clone();
			birth.add(Calendar.MONTH, -++months);
		}
		pickDate(date, birth.getTime());
		return months;
	}

	private static Intent pickFromGallery(MainActivity main, ChildFragment child) {
		child.getView().findViewById(R.id.photoButton).performClick();
		// The negative button of the picture source dialog chooses the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static ChildListFragment openChildList(MainActivity main) {
		top(main);
		// Drawer row 2 opens ChildListFragment after the header at 0 and row 1; the top call
		// before it lets pending fragment transactions finish.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(2);
		return (ChildListFragment) top(main);
	}

	private static String headerName(ListView drawer) {
		// Row 0 of the drawer adapter is the header, which shows the current child's name.
		View header = drawer.getAdapter().getView(0, null, drawer);
		return ((TextView) header.findViewById(R.id.childText)).getText().toString();
	}
}
