/*
 * Drives the app's launch through Robolectric. A touch on the splash screen must start
 * MainActivity. A first start must lead from the explanation screen to the child screen. A stored
 * child's home must list activities in now, soon and later sections whose rows open the test
 * screen. Both tests use the AppTestCase helpers top and addChild to read the fragment on top and
 * to seed a child.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchTest extends AppTestCase {

	@Test
	public void touchOnSplashOpensMainAndFirstStartLeadsFromExplanationToChild() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A single ACTION_DOWN at (0,0) is all the splash is given to make it move on.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		// The start need not happen inside onTouchEvent, so this polls every 20 ms for up to 5
		// seconds of uptime. If nothing starts, next stays null and getComponent below throws.
		for (long end = SystemClock.uptimeMillis() + 5000; next == null && SystemClock.uptimeMillis() < end; ) {
			Thread.sleep(20);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Building MainActivity from the captured intent passes on whatever extras the splash put
		// in it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.isFirst());
		BaseFragment explanation = top(main);
		assertTrue(explanation instanceof ExplanationFragment);
		explanation.getView().findViewById(R.id.startButton).performClick();
		assertTrue(top(main) instanceof ChildFragment);
	}

	@Test
	public void homeListsTheCurrentChildsActivitiesInThreeSections() {
		addChild("נועה", 5, UserObj.Gender.FEMALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BaseFragment home = top(main);
		assertTrue(home instanceof OperationsFragment);
		ListView list = (ListView) home.getView().findViewById(R.id.operationsList);
		// Five months old: green age up to 5 is now (those past their red age left out), 6 and 7
		// soon, the rest later; a girl gets the female titles.
		assertEquals(Arrays.asList("פעילויות לעכשיו", "צוחקת בקול", "מתהפכת מהבטן לגב", "ממלמלת הברות",
				"מעבירה חפץ מיד ליד", "פעילויות בקרוב", "יושבת בלי תמיכה", "משחקת \"קוקו\"", "פעילויות בעתיד"),
				rowTexts(list).subList(0, 9));
		// The 19 rows include the three section header rows as well as the activity rows.
		assertEquals(19, list.getAdapter().getCount());

		// List position 2 is the second row under the "now" header. The test screen receives the
		// four now-activities and starts at index 1, so header rows are not counted in
		// activityPos.
		shadowOf(list).performItemClick(2);
		TestFragment test = (TestFragment) top(main);
		assertEquals(4, ((List<?>) test.getArguments().getSerializable("activities")).size());
		assertEquals(1, test.getArguments().getInt("activityPos"));
	}

	/**
	 * Calling getView with a null convertView builds each row fresh, so rows can be read without
	 * laying the list out. A row that is itself a TextView is read directly, and any other row is
	 * read through its R.id.title child.
	 */
	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.title));
			texts.add(text.getText().toString());
		}
		return texts;
	}
}
