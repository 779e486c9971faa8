/*
 * Runs the interactive tests, sound, tracking and identification, from a home screen step through
 * their finish screens and back, with Robolectric's camera, recorder and media player shadows
 * playing the device. startTest adds a child, taps a home row's interactive button, builds the
 * test that was started and calls the preview surface callbacks by hand. mController and
 * mTestIntent keep that test so returnFrom can pass results back along the same chain. waitFor
 * lets the tests' real-time countdowns run while the main looper keeps pace. identify answers the
 * questions and opens the finish screen. runTrackingTest brings the tracking test to its finish
 * with bytes written at the recorder's output path.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

public class InteractiveTest extends AppTestCase {
	private MainActivity mMain;
	/**
	 * The intent the step started the test with, which returnFrom uses to deliver the test's
	 * result to the main screen.
	 */
	private Intent mTestIntent;
	/**
	 * The intent the test started its finish screen with, which returnFrom uses to deliver the
	 * finish's result to the test.
	 */
	private Intent mFinishIntent;
	/**
	 * The controller of the running test, used to recreate, stop or restart it.
	 */
	private ActivityController<? extends Activity> mController;
	/**
	 * The controller of the finish screen, kept so that a test can recreate it.
	 */
	private ActivityController<? extends Activity> mFinishController;

	/** What the device brings: a back and a front camera, their recording profile and the sounds' lengths. */
	@Before
	public void device() {
		// Camera 0 faces back with orientation 90 and camera 1 faces front with 270. Each gets a
		// QUALITY_HIGH profile of 1280 by 720 at 30 frames per second, MPEG-4 with H.264 video and
		// AAC audio.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
					30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
					4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
		// Every media source reports a duration of 600 ms and no preparation delay, so each sound
		// ends quickly.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
	}

	/** Opens the home row's step, taps its interactive button and starts the test that it opened. */
	private <T extends Activity> T startTest(Class<T> type, int ageMonths, int homeRow) {
		addChild("יואב", ageMonths, UserObj.Gender.MALE);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tapHomeRow returns the step fragment, and its interactive button starts the test for a
		// result.
		TestFragment step = TestRunTest.tapHomeRow(mMain, homeRow);
		step.getView().findViewById(R.id.interactiveButton).performClick();
		Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		// The step must start exactly the test class the caller expects for this age and row.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		mTestIntent = intent;
		mController = Robolectric.buildActivity(type, intent).setup();
		T test = type.cast(mController.get());
		SurfaceView cameraView = (SurfaceView) test.findViewById(R.id.cameraView);
		// Only tests with a camera view get this. Calling surfaceCreated on each registered
		// callback plays the device's part of creating the preview surface.
		if (cameraView != null) {
			// The device creates the preview surface once the view shows.
			SurfaceHolder holder = shadowOf(cameraView).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		}
		return test;
	}

	/** Runs the timers in real time and the main looper beside them until the condition holds. */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		// Gives up after 30 seconds of uptime and returns the last value, so a caller's assert
		// then sees null or false; both null and FALSE count as not yet. Each round sleeps 50 ms
		// of real time for the timers and advances the main looper by 50 ms.
		long end = SystemClock.uptimeMillis() + 30000;
		T value = condition.call();
		while ((value == null || Boolean.FALSE.equals(value)) && SystemClock.uptimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			value = condition.call();
		}
		return value;
	}

	@Test
	public void theSoundTestRecordsWhileTheSoundPlaysThreeTimesThenOpensTheFinish() throws Exception {
		// At two months, home row 1 opens the sound test.
		final SoundTestActivity test = startTest(SoundTestActivity.class, 2, 1);
		assertEquals(test.getString(R.string.sound_test_male), TestRunTest.text(test.getWindow().getDecorView(), R.id.testText));
		test.findViewById(R.id.dogButton).performClick();
		// Tapping a second sound button puts the first player in the END state and shows the
		// countdown.
		MediaPlayer dog = test.mMediaPlayer;
		test.findViewById(R.id.cowButton).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(dog).getState());
		assertEquals(View.VISIBLE, test.findViewById(R.id.countdownView).getVisibility());

		// waitFor returns once the test starts its finish screen with the recorder's output path
		// as outputFile. By then recording has stopped and the overlay is gone.
		ShadowActivity.IntentForResult finish = waitFor(() -> shadowOf(test).getNextStartedActivityForResult());
		assertEquals(FinishInteractiveTestActivity.class.getName(), finish.intent.getComponent().getClassName());
		assertEquals(shadowOf(test.mRecorder).getOutputPath(), finish.intent.getStringExtra("outputFile"));
		assertFalse(test.mRecording);
		assertEquals(View.GONE, test.findViewById(R.id.overlayLayout).getVisibility());
	}

	@Test
	public void aClickFromAnotherViewStartsNoCountdown() {
		SoundTestActivity test = startTest(SoundTestActivity.class, 2, 1);
		// buttonClick called with a view that is not a sound button starts no countdown and
		// creates no player.
		test.buttonClick(test.findViewById(R.id.testText));
		assertEquals(View.GONE, test.findViewById(R.id.countdownView).getVisibility());
		assertEquals(null, test.mMediaPlayer);
	}

	/** Runs the tracking test with the dog picture up to its finish screen, whose video the device wrote. */
	private FinishInteractiveTestActivity runTrackingTest() throws Exception {
		// At two months, home row 3 opens the tracking test. The dog button shows the dog picture
		// and the first countdown.
		final TrackingTestActivity test = startTest(TrackingTestActivity.class, 2, 3);
		test.findViewById(R.id.dogButton).performClick();
		ImageView picture = (ImageView) test.findViewById(R.id.testImage);
		assertEquals(R.drawable.akiva_dog, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, test.findViewById(R.id.countdownView1).getVisibility());

		// Recording is under way by the time the second countdown shows, and the finish is started
		// only after recording has stopped.
		assertTrue(waitFor(() -> test.mRecording));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(test.mRecorder).getState());
		assertEquals(View.VISIBLE, test.findViewById(R.id.countdownView2).getVisibility());
		ShadowActivity.IntentForResult finish = waitFor(() -> shadowOf(test).getNextStartedActivityForResult());
		assertFalse(test.mRecording);
		String video = finish.intent.getStringExtra("outputFile");
		assertEquals(shadowOf(test.mRecorder).getOutputPath(), video);
		mFinishIntent = finish.intent;
		// Writing a few bytes gives the finish screen an existing file at the output path.
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		mFinishController = Robolectric.buildActivity(FinishInteractiveTestActivity.class, finish.intent).setup();
		return (FinishInteractiveTestActivity) mFinishController.get();
	}

	@Test
	public void theTrackingTestRecordsBetweenItsTwoCountdowns() throws Exception {
		FinishInteractiveTestActivity finish = runTrackingTest();
		// The finish screen plays the file at the output path, which ends in ChildDev/VID.mp4.
		assertTrue(shadowOf((VideoView) finish.findViewById(R.id.videoView)).getVideoPath().endsWith("ChildDev/VID.mp4"));
	}

	@Test
	public void aTurnThatTheScreenStopsDuringOpensTheCameraOnlyWhenItStartsAgain() {
		SoundTestActivity test = startTest(SoundTestActivity.class, 2, 1);
		// Turning the display and firing the sensor callback does not open the camera at once. If
		// the screen is paused and stopped meanwhile, two seconds of looper time still open none,
		// and only restart, start and resume open it and show the camera view.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		test.onSensorChanged(null);
		assertNull(test.mCamera);
		mController.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(test.mCamera);
		mController.restart().start().resume();
		assertNotNull(test.mCamera);
		assertEquals(View.VISIBLE, test.findViewById(R.id.cameraView).getVisibility());
	}

	/** Taps the left or right picture for each question, then opens the finish screen that the test started. */
	private IdentificationFinishTestActivity identify(final IdentificationTestActivity test, boolean... left) throws Exception {
		// true taps the left picture and false the right, one tap per question. After the last tap
		// the test has started its finish screen, and it is paused and stopped as it would be
		// beneath that screen.
		for (boolean side : left) {
			test.findViewById(side ? R.id.leftImageButton : R.id.rightImageButton).performClick();
		}
		mFinishIntent = shadowOf(test).getNextStartedActivityForResult().intent;
		mController.pause().stop();
		mFinishController = Robolectric.buildActivity(IdentificationFinishTestActivity.class, mFinishIntent).setup();
		return (IdentificationFinishTestActivity) mFinishController.get();
	}

	/** Hands the finish screen's result back to the test, and the test's result to the step. */
	private void returnFrom(Activity finish) {
		// If the finish made the test finish, the test's own result goes on to the main screen
		// through mTestIntent. Otherwise the test is brought back to the front, as when the finish
		// screen closes.
		Activity test = mController.get();
		shadowOf(test).receiveResult(mFinishIntent, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
		if (test.isFinishing()) {
			shadowOf(mMain).receiveResult(mTestIntent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
		} else {
			mController.restart().start().resume();
		}
	}

	@Test
	public void theIdentificationTestAsksThreeQuestionsAndSumsUpTheAnswers() throws Exception {
		// At 16 months, home row 5 opens the identification test, and its first question asks for
		// the cow shown on the left.
		IdentificationTestActivity test = startTest(IdentificationTestActivity.class, 16, 5);
		View screen = test.getWindow().getDecorView();
		assertEquals(test.getString(R.string.identification_test_male), TestRunTest.text(screen, R.id.testText));
		assertEquals("איפה הפרה?", TestRunTest.text(screen, R.id.questionText));
		ImageView left = (ImageView) test.findViewById(R.id.leftImageButton);
		assertEquals(R.drawable.zihuy_cow, shadowOf(left.getDrawable()).getCreatedFromResId());
		// Left, right, left answers all three questions correctly, so the second summary line
		// stays invisible.
		IdentificationFinishTestActivity finish = identify(test, true, false, true);

		View summary = finish.getWindow().getDecorView();
		assertEquals("מצוין! כל התשובות נכונות", TestRunTest.text(summary, R.id.summaryTitleText));
		assertEquals("3 תשובות נכונות מתוך 3", TestRunTest.text(summary, R.id.summary1Text));
		assertEquals(View.INVISIBLE, summary.findViewById(R.id.summary2Text).getVisibility());

		TestFragment step = (TestFragment) top(mMain);
		// Close finishes the test and returns to the same step fragment, and no record is stored
		// for activity 19.
		finish.findViewById(R.id.closeButton).performClick();
		returnFrom(finish);
		assertTrue(test.isFinishing());
		assertSame(step, top(mMain));
		assertNull(db().getUserActivity(db().getCurrentUser(), TestRunTest.activity(19)));
	}

	@Test
	public void againReturnsToTheTestAndNotPerformedGoesOnWithThePreviousActivity() throws Exception {
		startTest(IdentificationTestActivity.class, 16, 5);
		// The screen turns: the test and later its finish are made anew from their saved state.
		IdentificationTestActivity test = (IdentificationTestActivity) mController.recreate().get();
		// Right, left, left does not answer all correctly, so the title suggests trying again and
		// the second summary line shows.
		IdentificationFinishTestActivity finish = identify(test, false, true, true);
		View summary = finish.getWindow().getDecorView();
		assertTrue(TestRunTest.text(summary, R.id.summaryTitleText).startsWith("כדאי לנסות שוב"));
		assertEquals(View.VISIBLE, summary.findViewById(R.id.summary2Text).getVisibility());
		// Again leaves the test running, and the first question is asked anew.
		finish.findViewById(R.id.againButton).performClick();
		returnFrom(finish);
		assertFalse(test.isFinishing());
		assertEquals("איפה הפרה?", TestRunTest.text(test.getWindow().getDecorView(), R.id.questionText));

		identify(test, true, false, false);
		// The finish screen is recreated and must still show its summary title for this second
		// round.
		finish = (IdentificationFinishTestActivity) mFinishController.recreate().get();
		assertEquals("יפה מאוד!", TestRunTest.text(finish.getWindow().getDecorView(), R.id.summaryTitleText));
		// Not performed stores a failed record for activity 19, and the main screen moves on to
		// the step whose title is checked next.
		finish.findViewById(R.id.notPerformedButton).performClick();
		returnFrom(finish);
		assertFalse(db().getUserActivity(db().getCurrentUser(), TestRunTest.activity(19)).isSucceeded());
		TestFragment next = (TestFragment) top(mMain);
		assertEquals("אומר \"אמא\" או \"אבא\"", TestRunTest.text(next.getView(), R.id.mainTitleText));
	}

	@Test
	public void theVideoFinishPlaysAndPerformedStoresTheVideoThenDocuments() throws Exception {
		runTrackingTest();
		// Play starts the video and hides the play button. After a second of looper time the side
		// menu is hidden, and it shows again when playback completes.
		FinishInteractiveTestActivity finish = (FinishInteractiveTestActivity) mFinishController.recreate().get();
		View menu = finish.findViewById(R.id.sideMenuLayout);
		finish.findViewById(R.id.playButton).performClick();
		VideoView video = (VideoView) finish.findViewById(R.id.videoView);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.GONE, finish.findViewById(R.id.playButton).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, menu.getVisibility());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// Performed returns RESULT_OK, which the test passes on to the step. Activity 6 then holds
		// a succeeded video record whose image name is built from its rid and whose file exists,
		// and the main screen starts the documentation for a result.
		finish.findViewById(R.id.performedButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
		returnFrom(finish);
		UserActivityObj record = db().getUserActivity(db().getCurrentUser(), TestRunTest.activity(6));
		assertTrue(record.isSucceeded());
		assertEquals(UserActivityObj.ImageType.VIDEO_TYPE, record.getImageType());
		assertTrue(new File(record.getImagePath()).exists());
		assertEquals("UserActivity_" + record.getRid() + ".mp4", record.getImage());
		Intent documentation = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(DocumentationActivity.class.getName(), documentation.getComponent().getClassName());
	}
}
