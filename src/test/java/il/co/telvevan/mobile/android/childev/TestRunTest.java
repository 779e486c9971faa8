/*
 * Runs the step-by-step test screen opened from a home row: what a step shows, how its pictures
 * rotate, and what the performed and not-performed buttons do. Those buttons affect stored
 * results, the specialist flag and the next step. A performed answer opens DocumentationActivity
 * for a result, and documentAndGoOn completes that round trip so MainActivity moves on to the next
 * step or the finished screen. The helpers text and activity are shared with the other test
 * classes here.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TestRunTest extends AppTestCase {

	/** Opens the home and taps its row at position. */
	static TestFragment tapHomeRow(MainActivity main, int position) {
		// Casts fail unless the home is on top before the tap and a test screen is on top after
		// it. Positions count section header rows, as in LaunchTest.
		OperationsFragment home = (OperationsFragment) top(main);
		shadowOf((ListView) home.getView().findViewById(R.id.operationsList)).performItemClick(position);
		return (TestFragment) top(main);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawables that the pictures in the switcher's views were decoded from. */
	static Set<Integer> shownPictures(ImageSwitcher switcher) {
		Set<Integer> pictures = new HashSet<Integer>();
		for (int i = 0; i < switcher.getChildCount(); i++) {
			// Each switcher child is taken as an ImageView holding a BitmapDrawable, and empty
			// ones are skipped. The ids come from Robolectric's record of the resource each bitmap
			// was decoded from.
			BitmapDrawable picture = (BitmapDrawable) ((ImageView) switcher.getChildAt(i)).getDrawable();
			if (picture != null) {
				pictures.add(shadowOf(picture.getBitmap()).getCreatedFromResId());
			}
		}
		return pictures;
	}

	@Test
	public void aTestStepShowsItsActivityAndRotatesItsPictures() throws Exception {
		addChild("יואב", 2, UserObj.Gender.MALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// For a two-month-old boy, position 3 is the third now-activity, shown as step 3 of 4.
		TestFragment step = tapHomeRow(main, 3);
		View view = step.getView();
		assertEquals("שלב 3 מתוך 4", text(view, R.id.stepText));
		assertEquals("גיל: 1 עד 3 חודשים", text(view, R.id.ageText));
		assertEquals("עוקב בעיניו אחרי חפץ", text(view, R.id.mainTitleText));
		assertTrue(text(view, R.id.helpText).startsWith("הזיזו תמונה לאט"));
		assertEquals(View.VISIBLE, view.findViewById(R.id.interactiveButton).getVisibility());
		ImageSwitcher switcher = (ImageSwitcher) view.findViewById(R.id.testImageSwitcher);
		assertTrue(shownPictures(switcher).contains(R.drawable.illustration_0040));
		// Sleeping in real time and then idling lets the picture change that came due meanwhile
		// run, so the next illustration is among the switcher's views.
		Thread.sleep(1700);
		idle();
		assertTrue(shownPictures(switcher).contains(R.drawable.illustration_0041));
	}

	/** Clicks a result button and lets its animation end. */
	static void answer(TestFragment step, int button) {
		step.getView().findViewById(button).performClick();
		// Advancing the main looper by a second runs the button's animation and what follows it.
		// Callers then see the stored result and whatever screen comes next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Only the id is set, which is all that getUserActivity is given here.
	 */
	static ActivityObj activity(int id) {
		ActivityObj activity = new ActivityObj();
		activity.setId(id);
		return activity;
	}

	/** Presses "next" in the documentation that the step opened and hands its result back. */
	static void documentAndGoOn(MainActivity main) {
		// The step started DocumentationActivity for a result. That intent is built into a real
		// activity and its next button is pressed. The OK result and its intent are then delivered
		// back to main as the system would.
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		DocumentationActivity documentation = Robolectric.buildActivity(DocumentationActivity.class, opened.intent).setup().get();
		documentation.findViewById(R.id.nextButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(documentation).getResultCode());
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(documentation).getResultIntent());
	}

	@Test
	public void performedStoresSuccessAndDocumentationLeadsToTheNextStepThenTheFinish() {
		UserObj child = addChild("יואב", 2, UserObj.Gender.MALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestFragment step = tapHomeRow(main, 3);
		// A second tap before the first one's animation ends changes nothing.
		step.getView().findViewById(R.id.performedButton).performClick();
		answer(step, R.id.performedButton);
		assertTrue(db().getUserActivity(child, activity(6)).isSucceeded());
		documentAndGoOn(main);
		// After the documentation round trip, nothing more is started for a result until the next
		// answer.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		TestFragment last = (TestFragment) top(main);
		assertEquals("שלב 4 מתוך 4", text(last.getView(), R.id.stepText));
		answer(last, R.id.performedButton);
		documentAndGoOn(main);
		// Activity 11 is step 4 of 4. After its documentation, main shows the finished screen
		// instead of another step.
		assertTrue(db().getUserActivity(child, activity(11)).isSucceeded());
		assertTrue(top(main) instanceof FinishedTestsFragment);
	}

	@Test
	public void notPerformedPastTheRedAgeFlagsASpecialistAndPutsThePreviousActivityNext() {
		UserObj child = addChild("יואב", 10, UserObj.Gender.MALE);
		// Activity 2, failed five months ago, comes back for a ten-month-old as row 1, past its
		// red age. It shows no interactive button and only the default picture. Not performed then
		// flags a specialist and puts the previous activity in as step 2, raising the count to 6.
		store(child, 2, false, monthsAgo(5, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestFragment step = tapHomeRow(main, 1);
		assertEquals("מתהפך מהבטן לגב", text(step.getView(), R.id.mainTitleText));
		assertEquals(View.GONE, step.getView().findViewById(R.id.interactiveButton).getVisibility());
		ImageSwitcher switcher = (ImageSwitcher) step.getView().findViewById(R.id.testImageSwitcher);
		assertEquals(Collections.singleton(R.drawable.default_image_for_children), shownPictures(switcher));
		answer(step, R.id.notPerformedButton);

		assertFalse(db().getUserActivity(child, activity(2)).isSucceeded());
		assertTrue(main.isSpecialistRef());
		TestFragment next = (TestFragment) top(main);
		assertEquals("מרים את הראש בשכיבה על הבטן", text(next.getView(), R.id.mainTitleText));
		assertEquals("שלב 2 מתוך 6", text(next.getView(), R.id.stepText));
	}

	@Test
	public void notPerformedBeforeTheRedAgeWithThePreviousDoneGoesStraightOn() {
		UserObj child = addChild("יואב", 5, UserObj.Gender.MALE);
		// With activity 1 done three months ago and the tapped step not yet past its red age, not
		// performed raises no flag. The step count stays at 4, and the run moves straight to step
		// 3.
		store(child, 1, true, monthsAgo(3, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		answer(tapHomeRow(main, 2), R.id.notPerformedButton);

		assertFalse(main.isSpecialistRef());
		TestFragment next = (TestFragment) top(main);
		assertEquals("ממלמל הברות", text(next.getView(), R.id.mainTitleText));
		assertEquals("שלב 3 מתוך 4", text(next.getView(), R.id.stepText));
	}
}
