/*
 * Checks the screen shown at the end of a test run: its title naming the child, where each of its
 * buttons leads, the specialist mail menu and the appointment dialog that a specialist flag
 * raises. finish brings the main screen to that fragment and returns it, setting the flag first.
 * pickFromMenu clicks a button, waits for its dialog menu, picks an entry and waits again for the
 * result. Both helpers are static and package-visible, so other test classes in the package can
 * reach the same points.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FinishedTestsTest extends AppTestCase {

	/** The end of a run, reached the way TestFragment reaches it. */
	static FinishedTestsFragment finish(MainActivity main, boolean specialist) {
		top(main);
		// The flag is set before the fragment is shown, because the appointment test expects the
		// dialog to appear as soon as the fragment does.
		main.setSpecialistRef(specialist);
		main.setFragment(new FinishedTestsFragment());
		// The second call to top returns the fragment that setFragment put in place.
		return (FinishedTestsFragment) top(main);
	}

	/** Opens the context menu of a button and picks one entry of it. */
	static void pickFromMenu(View button, int position) {
		// Idling after the click lets the dialog show, and idling after the item lets that item's
		// action run before the caller looks at what was started.
		button.performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
		idle();
	}

	@Test
	public void theFinishShowsTheChildAndLeadsToEachNextPlace() {
		addChild("מיכל", 3, UserObj.Gender.FEMALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FinishedTestsFragment finished = finish(main, false);
		// The title is built from the child's name with a feminine verb form for this girl, and
		// with no specialist flag no dialog appears.
		assertEquals("מיכל סיימה את הבדיקה", TestRunTest.text(finished.getView(), R.id.subTitleText));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		finished.getView().findViewById(R.id.finishedRead).performClick();
		// The read button opens a view intent for the bundled child_development.html page.
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, read.getAction());
		assertTrue(read.getDataString().endsWith("child_development.html"));

		finished.getView().findViewById(R.id.finishedGrowth).performClick();
		assertTrue(top(main) instanceof GrowthDiaryFragment);
		// popBackStack returns to the finished screen, so each button is tried from that screen;
		// the last button leads to OperationsFragment.
		main.popBackStack();
		((FinishedTestsFragment) top(main)).getView().findViewById(R.id.finishedQAndA).performClick();
		assertTrue(top(main) instanceof QAndAFragment);
		main.popBackStack();
		((FinishedTestsFragment) top(main)).getView().findViewById(R.id.finishedButton).performClick();
		assertTrue(top(main) instanceof OperationsFragment);
	}

	@Test
	public void theSpecialistButtonMailsTheChosenTeamAndItsCancelSendsNothing() {
		addChild("יואב", 3, UserObj.Gender.MALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View specialist = finish(main, false).getView().findViewById(R.id.finishedSpecialist);
		// Entry 1 sends a mail through a chooser, with the team's address as the first recipient.
		// Entry 4 starts nothing, so it acts as a cancel.
		pickFromMenu(specialist, 1);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("speech-team@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		pickFromMenu(specialist, 4);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void afterASpecialistFlagTheDialogShowsOnceAndBooksAnAppointment() {
		addChild("יואב", 3, UserObj.Gender.MALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the flag set, the dialog shows the specialist message and the flag is cleared at
		// once, so it will not show a second time. Its positive button opens the booking page.
		finish(main, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.specialist_message), shadowOf(dialog).getMessage().toString());
		assertFalse(main.isSpecialistRef());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("OnlineDoctorsQuickOrder"));
	}
}
