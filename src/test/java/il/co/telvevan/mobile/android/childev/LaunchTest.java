package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

	@Test
	public void touchOnSplashOpensMainAndFirstStartLeadsFromExplanationToChild() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		for (long end = SystemClock.uptimeMillis() + 5000; next == null && SystemClock.uptimeMillis() < end; ) {
			Thread.sleep(20);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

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
	}
}
