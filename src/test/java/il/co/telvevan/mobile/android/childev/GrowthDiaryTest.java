/*
 * Checks the growth diary, which lists a child's activities by category with done, not-done and
 * future states, opens an activity's step when tapped, and exports the diary as an HTML page that
 * is drawn into a PNG and mailed. Setup stores two results for a ten-month-old and opens the diary
 * from the drawer. row and stateImage build list rows straight from the adapter. The export test
 * reaches the fragment's private web view by reflection, plays the page script's size callback
 * from a separate thread, and checks that the drawing then happens on the main thread.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class GrowthDiaryTest extends AppTestCase {
	private MainActivity mMain;
	private GrowthDiaryFragment mDiary;
	/**
	 * The date of the stored success for activity 1, which the first row must show in the device's
	 * date format.
	 */
	private Date mDone;

	/** A ten-month-old boy who did the first activity at three months and failed the second. */
	@Before
	public void openDiary() {
		UserObj child = addChild("יואב", 10, UserObj.Gender.MALE);
		// Seven months back on a ten-month-old falls at three months of age, matching the "חודש 3"
		// label of the first row.
		mDone = monthsAgo(7, 0);
		store(child, 1, true, mDone);
		// Activity 2 failed a month ago, so its row shows the not-done image.
		store(child, 2, false, monthsAgo(1, 0));
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		top(mMain);
		// Drawer item 3 opens the diary, and top returns it once it is in place.
		shadowOf((ListView) mMain.findViewById(R.id.left_drawer)).performItemClick(3);
		mDiary = (GrowthDiaryFragment) top(mMain);
	}


	/**
	 * Asks the adapter for the row with no view to reuse, so rows that are off screen can be read
	 * as well.
	 */
	private View row(int position) {
		ListView list = (ListView) mDiary.getView().findViewById(R.id.listView);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Returns the resource id the row's state drawable was made from, so tests can compare it with
	 * R.drawable ids.
	 */
	private int stateImage(int position) {
		return shadowOf(((ImageView) row(position).findViewById(R.id.stateImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theDiaryListsACategoryWithDoneNotDoneAndFutureStates() {
		Button crude = (Button) mDiary.getView().findViewById(R.id.crudeMotoricsButton);
		// The crudeMotoricsButton category is selected on opening, and its text takes the DarkBlue
		// color.
		assertTrue(crude.isSelected());
		assertEquals(mMain.getResources().getColor(R.color.DarkBlue), crude.getCurrentTextColor());
		assertEquals("מרים את הראש בשכיבה על הבטן", TestRunTest.text(row(0), R.id.titleText));
		assertEquals(R.drawable.done_but, stateImage(0));
		assertEquals("חודש 3", TestRunTest.text(row(0), R.id.subTitleText));
		assertEquals(DateFormat.getDateFormat(mMain).format(mDone), TestRunTest.text(row(0), R.id.dateText));
		assertEquals(R.drawable.not_done_but, stateImage(1));
		// Row 2 is a future activity: it shows its month label but an empty date.
		assertEquals(R.drawable.future_but, stateImage(2));
		assertEquals("חודש 6", TestRunTest.text(row(2), R.id.subTitleText));
		assertEquals("", TestRunTest.text(row(2), R.id.dateText));

		Button social = (Button) mDiary.getView().findViewById(R.id.socialButton);
		// Choosing another category moves the selection and changes the activities listed.
		social.performClick();
		assertTrue(social.isSelected());
		assertFalse(crude.isSelected());
		assertEquals("מחייך בתגובה לחיוך", TestRunTest.text(row(0), R.id.titleText));
	}

	@Test
	public void aTappedActivityOpensItsStepWhichReturnsToTheDiary() {
		ListView list = (ListView) mDiary.getView().findViewById(R.id.listView);
		// Tapping row 2 opens that activity as a run of one step, and answering it returns to the
		// diary instead of going on.
		shadowOf(list).performItemClick(2);
		TestFragment step = (TestFragment) top(mMain);
		assertEquals("שלב 1 מתוך 1", TestRunTest.text(step.getView(), R.id.stepText));
		TestRunTest.answer(step, R.id.notPerformedButton);
		assertTrue(top(mMain) instanceof GrowthDiaryFragment);
	}

	@Test
	public void theExportDrawsTheDiaryPageAndMailsItsPicture() throws Exception {
		mDiary.getView().findViewById(R.id.exportButton).performClick();
		// mWebView is private, so it is read by reflection; the same field is replaced later to
		// see which thread draws.
		Field field = GrowthDiaryFragment.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		WebView page = (WebView) field.get(mDiary);
		String html = shadowOf(page).getLastLoadData().data;
		assertTrue(html.contains("יומן ההתפתחות של יואב"));
		// Only a category's first row carries the category span, and later rows have an empty
		// cell. Each state maps to the class activity-done, activity-not-done or activity-future.
		assertTrue(html.contains("<tr><td><span class=\"category\">מוטוריקה גסה</span>\n</td><td class=\"activity-done\">מרים את הראש בשכיבה על הבטן</td><td class=\"activity-done\">חודש 3</td></tr>"));
		assertTrue(html.contains("<tr><td></td><td class=\"activity-not-done\">מתהפך מהבטן לגב</td>"));
		assertTrue(html.contains("<td class=\"activity-future\">מחבר שתי מילים</td><td class=\"activity-future\">חודש 18</td>"));
		// split gives one more piece than there are matches, so subtracting one counts the
		// category cells: four.
		assertEquals(4, html.split("class=\"category\"").length - 1);
		// The page goes in as a data URL, where '#' would end it and '%' start an escape.
		assertFalse(html.contains("#") || html.contains("%"));

		// The web view finishes the page and its script reports the page's size.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		// Once the page finishes, a script URL is loaded that passes the document's width and
		// height to the HTMLOUT interface.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("window.HTMLOUT.getWebViewSize(docWidth, docHeight)"));
		final GrowthDiaryFragment.MyJavaScriptInterface htmlOut = (GrowthDiaryFragment.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("HTMLOUT");
		final Thread[] drawnOn = new Thread[1];
		// A web view that records the thread its draw runs on takes the place of the field, so the
		// test can tell where the page is drawn.
		field.set(mDiary, new WebView(mMain) {
			@Override
			public void draw(Canvas canvas) {
				drawnOn[0] = Thread.currentThread();
				super.draw(canvas);
			}
		});
		// The page's script calls back on a thread of the web view's own.
		Thread script = new Thread(() -> htmlOut.getWebViewSize("658", "900"));
		// join makes sure the callback has run before idle drains what it posted to the main
		// looper. The draw must then have happened on the main thread, not on the script's.
		script.start();
		script.join();
		idle();
		assertEquals(Looper.getMainLooper().getThread(), drawnOn[0]);

		// The PNG lands in a ChildDev folder under the public pictures directory. The progress
		// dialog is dismissed, and the mail's subject and attached stream match the diary and that
		// file.
		File picture = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ChildDev"), "יומן.png");
		assertTrue(picture.length() > 0);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Intent mail = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("יומן ההתפתחות של יואב", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(picture.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}
}
