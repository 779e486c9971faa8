/*
 * Checks the screens reached from MainActivity's side drawer: questions and answers with a
 * question sent by mail, notification settings, the about page, and additional services that open
 * links. It also checks that TopBarView takes its button images from attributes. Each test starts
 * from a fresh MainActivity holding one ten-month-old boy. A screen is opened by clicking the left
 * button on the top bar and then a drawer position, so positions 4, 5 and 6 tie the tests to the
 * drawer's order.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.CustomView.SwitchButton;
import il.co.telvevan.mobile.android.childev.CustomView.TopBarView;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class MenuScreensTest extends AppTestCase {
	/**
	 * Built anew by openApp before every test.
	 */
	private MainActivity mMain;

	/** The analytics host is dropped, as in a new process brought back straight to MainActivity. */
	@Before
	public void openApp() throws Exception {
		// Statics outlive a single test in the same JVM, so without this an analytics host left by
		// an earlier test would remain. The field is static, which is why set takes a null target.
		Field host = TelvevanAnalytics.class.getDeclaredField("activity");
		host.setAccessible(true);
		host.set(null, null);
		// Adding the child before the activity is built makes it open on the child's home rather
		// than the first-start flow seen in LaunchTest.
		addChild("יואב", 10, UserObj.Gender.MALE);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Picks an entry of the drawer, as the menu button opens it. */
	private BaseFragment open(int entry) {
		// The drawer opens through the button on the current top fragment's bar. An item click on
		// the drawer list then picks the entry, and the fragment on top afterwards is the screen
		// it opened.
		top(mMain).getTopBarView().getLeftBarButton().performClick();
		shadowOf((ListView) mMain.findViewById(R.id.left_drawer)).performItemClick(entry);
		return top(mMain);
	}

	/**
	 * A null convertView makes the adapter build the row fresh, so any position can be read
	 * without scrolling.
	 */
	private static View row(View screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void questionsAndAnswersListEveryRowAndAskByMail() {
		View screen = open(4).getView();
		assertEquals(4, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("מתי התינוק אמור להתחיל לזחול?", TestRunTest.text(row(screen, 0), R.id.questionText));
		assertTrue(TestRunTest.text(row(screen, 0), R.id.answerText).startsWith("רוב התינוקות"));

		View ask = screen.findViewById(R.id.askButton);
		// pickFromMenu picks an item from the ask button's menu. Item 4 must start nothing. Item 3
		// starts an intent that wraps the mail intent in EXTRA_INTENT, as a chooser does.
		FinishedTestsTest.pickFromMenu(ask, 4);
		assertNull(shadowOf(mMain).getNextStartedActivity());
		FinishedTestsTest.pickFromMenu(ask, 3);
		Intent mail = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("nursing-team@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("שאלה על התפתחות הילד", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		boolean asked = false;
		// The question must also send an analytics event. Logged hits are read back through
		// ShadowLog and matched on the "hit: " prefix and the eventAction field.
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("EasyTracker")) {
			asked |= hit.msg.startsWith("hit: ") && hit.msg.contains("eventAction=שאל שאלה");
		}
		assertTrue(asked);
	}

	@Test
	public void settingsShowAndStoreTheNotificationChoices() {
		View screen = open(6).getView();
		SwitchButton notifications = (SwitchButton) screen.findViewById(R.id.notificationSwitch);
		SwitchButton sound = (SwitchButton) screen.findViewById(R.id.notificationSoundSwitch);
		assertTrue(notifications.isChecked());
		assertTrue(sound.isChecked());
		assertEquals("18:00", TestRunTest.text(screen, R.id.notificationTimeText));

		View thumb = notifications.findViewById(R.id.switchThumbImage);
		// The thumb's left margin at the on end is kept so its move after the click can be
		// measured against it.
		int onEnd = ((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin;
		notifications.performClick();
		// The thumb now stands at the off end, where a drag or the next click starts from.
		assertTrue(((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin < onEnd);
		sound.performClick();
		// Both clicks are written straight to the database settings, so reading them back gives
		// false without any save step.
		assertFalse(db().getSettingBoolean("notifications"));
		assertFalse(db().getSettingBoolean("notificationSound"));

		screen.findViewById(R.id.notificationTimeText).performClick();
		// Tapping the time text opens a TimePickerDialog, which is the latest dialog. Setting 7:05
		// and pressing OK must both store and show the zero-padded "07:05".
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", db().getSetting("notificationTime"));
		assertEquals("07:05", TestRunTest.text(screen, R.id.notificationTimeText));
	}

	@Test
	public void aTopBarTakesTheButtonPicturesThatItsLayoutGives() {
		// The attribute set hands over drawable references the way an inflated layout would, so
		// the constructor has to resolve them itself.
		AttributeSet attributes = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.rightImageSrc, "@drawable/popup_closed_but")
				.addAttribute(R.attr.leftImageSrc, "@drawable/add_but")
				.build();
		TopBarView bar = new TopBarView(mMain, attributes);
		assertEquals(R.drawable.popup_closed_but, shadowOf(bar.getRightBarButton().getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.add_but, shadowOf(bar.getLeftBarButton().getDrawable()).getCreatedFromResId());
		// Giving a leftImageSrc also leaves the left button visible.
		assertEquals(View.VISIBLE, bar.getLeftBarButton().getVisibility());
	}

	@Test
	public void aboutShowsTheTextWithTheVersionAndGoesBack() {
		// About is opened from a button on the settings screen, drawer position 6, and its back
		// button must return to that screen.
		open(6).getView().findViewById(R.id.aboutButton).performClick();
		View about = top(mMain).getView();
		String text = TestRunTest.text(about, R.id.aboutText);
		assertTrue(text.startsWith("מעקב התפתחות הילד"));
		// The about text must show no raw font-family markup and must include the version line.
		assertFalse(text.contains("font-family"));
		assertTrue(text.contains("גרסה: 1.0"));
		about.findViewById(R.id.button).performClick();
		assertTrue(top(mMain) instanceof SettingsFragment);
	}

	@Test
	public void additionalServicesListNineServicesThatOpenTheirLinks() {
		View screen = open(5).getView();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("רופא אונליין", TestRunTest.text(row(screen, 3), R.id.textView));
		ImageView icon = (ImageView) row(screen, 3).findViewById(R.id.imageView);
		assertEquals(R.drawable.onlinedoctor, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Row 3 starts ACTION_VIEW on its service's address. Row 4's address carries query
		// parameters, and each one is checked through Uri.getQueryParameter.
		shadowOf(list).performItemClick(3);
		Intent link = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://telehealth.healthfund.example", link.getDataString());
		shadowOf(list).performItemClick(4);
		Uri medicine = shadowOf(mMain).getNextStartedActivity().getData();
		assertEquals("13468", medicine.getQueryParameter("BID"));
		assertEquals("MashlimaMain", medicine.getQueryParameter("utm_campaign"));
	}
}
