/*
 * Drives the documentation screen that opens after a step is marked performed, and checks how a
 * picture or video is chosen, previewed, shared and stored. Setup builds the main screen with one
 * child, answers a home row's step as performed, and builds the documentation activity from the
 * intent that answer started. The controller is kept so that a test can recreate the screen.
 * choose taps the picture button, clicks one dialog button and returns the intent that this
 * started, and the tests feed results back to the activity through receiveResult. stored reads the
 * child's record back to show what Next or Close left in the database.
 */
package il.co.telvevan.mobile.android.childev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class DocumentationTest extends AppTestCase {
	/**
	 * The child added in setup, which stored uses to look up its record.
	 */
	private UserObj mChild;
	/**
	 * Kept so that a test can recreate the activity as the system would, after which
	 * mDocumentation is pointed at the new instance.
	 */
	private ActivityController<DocumentationActivity> mController;
	private DocumentationActivity mDocumentation;

	/** A performed step opens the documentation, as the test run does. */
	@Before
	public void openDocumentation() {
		mChild = addChild("יואב", 2, UserObj.Gender.MALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Answering home row 3's step as performed is what makes the main screen start the
		// documentation for a result, and the next line takes the intent it used.
		TestRunTest.answer(TestRunTest.tapHomeRow(main, 3), R.id.performedButton);
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		mController = Robolectric.buildActivity(DocumentationActivity.class, opened).setup();
		mDocumentation = mController.get();
	}

	private Intent choose(int button) {
		mDocumentation.findViewById(R.id.pictureButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
		return shadowOf(mDocumentation).getNextStartedActivityForResult().intent;
	}

	/**
	 * Writes a width-by-10 PNG so that a test can tell the stored picture by its width. Parent
	 * directories are made because the camera output path may not exist yet. The quality of 0 is
	 * ignored, since PNG is lossless.
	 */
	private static void writePng(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
		out.close();
	}

	/**
	 * Reads the child's record for activity 6 afresh on each call, so it shows whatever the last
	 * Next or Close wrote.
	 */
	private UserActivityObj stored() {
		return db().getUserActivity(mChild, TestRunTest.activity(6));
	}

	@Test
	public void aPhotoAndANewDateAreStoredOnNextAndTheMediaCanBeShared() throws Exception {
		// Before any media is chosen, the share button is disabled and its icon carries a color
		// filter.
		assertEquals("עוקב בעיניו אחרי חפץ", TestRunTest.text(mDocumentation.getWindow().getDecorView(), R.id.documentTitle));
		ImageView shareButton = (ImageView) mDocumentation.findViewById(R.id.shareButton);
		assertFalse(shareButton.isEnabled());
		assertNotNull(shareButton.getDrawable().getColorFilter());

		Intent gallery = choose(DialogInterface.BUTTON_POSITIVE);
		// A cancelled pick must leave sharing disabled.
		shadowOf(mDocumentation).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertFalse(mDocumentation.findViewById(R.id.shareButton).isEnabled());

		Intent camera = choose(DialogInterface.BUTTON_NEGATIVE);
		// The camera intent names the file to be written, and the test writes a 40-pixel-wide PNG
		// there in the camera app's place.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePng(new File(output.getPath()), 40);
		// The system makes the screen anew while the camera app is open.
		mDocumentation = mController.recreate().get();
		// The result reaches the recreated instance with an empty data intent, so the new instance
		// has to find the picture without being told where it is.
		shadowOf(mDocumentation).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shareButton = (ImageView) mDocumentation.findViewById(R.id.shareButton);
		assertNotNull(((ImageView) mDocumentation.findViewById(R.id.documentationImage)).getDrawable());
		assertTrue(shareButton.isEnabled());
		// A chosen picture enables sharing and clears the filter from the icon.
		assertNull(shareButton.getDrawable().getColorFilter());

		shareButton.performClick();
		// Sharing sends the media as an image/png stream whose file exists on disk.
		Intent share = shadowOf(mDocumentation).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

		View dateText = mDocumentation.findViewById(R.id.dateText);
		// Focusing the date field opens a date dialog. Cancelling it must not set the date, and
		// pickDate then has to get a new dialog, which assertNotSame checks, to set the date from
		// monthsAgo(0, 3).
		dateText.requestFocus();
		idle();
		Dialog cancelled = ShadowDialog.getLatestDialog();
		((AlertDialog) cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Date threeDaysAgo = monthsAgo(0, 3);
		pickDate(dateText, threeDaysAgo);
		assertNotSame(cancelled, ShadowDialog.getLatestDialog());
		// The field shows the chosen date in the device's short date format.
		assertEquals(DateFormat.getDateFormat(mDocumentation).format(threeDaysAgo),
				TestRunTest.text(mDocumentation.getWindow().getDecorView(), R.id.dateText));
		// Next finishes with RESULT_OK and stores the picture type, the 40-pixel image and the
		// chosen date. Dates are compared through dateToStringTime, so only what that string holds
		// has to match.
		mDocumentation.findViewById(R.id.nextButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(mDocumentation).getResultCode());
		UserActivityObj record = stored();
		assertEquals(UserActivityObj.ImageType.PICTURE_TYPE, record.getImageType());
		assertEquals(40, record.getImageBitmap().getWidth());
		assertEquals(DataBaseHelper.dateToStringTime(threeDaysAgo), DataBaseHelper.dateToStringTime(record.getDate()));
	}

	@Test
	public void aGalleryVideoIsCopiedAndCloseStoresNothing() throws Exception {
		// The temp file gives the gallery pick a real path, and deleteOnExit removes it when the
		// JVM exits.
		File video = File.createTempFile("clip", ".mp4");
		video.deleteOnExit();
		Intent pick = choose(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("video/*", pick.getType());
		// The first pick resolves through a row that lacks the path column. The activity must
		// close the cursor, toast the failure and keep sharing off.
		shadowOf(mDocumentation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.pickWithNoPathColumn()));
		assertTrue(GalleryProvider.sCursor.isClosed());
		assertEquals(mDocumentation.getString(R.string.documentation_media_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(mDocumentation.findViewById(R.id.shareButton).isEnabled());

		pick = choose(DialogInterface.BUTTON_NEUTRAL);
		// The second pick resolves to the temp file, and this enables sharing.
		shadowOf(mDocumentation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.pick(video.getPath())));
		assertTrue(mDocumentation.findViewById(R.id.shareButton).isEnabled());

		// Close returns RESULT_CANCELED and leaves no image name in the record. The picked video
		// has still been copied into the app's data directory, under a name built from the
		// record's rid.
		mDocumentation.findViewById(R.id.closeButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mDocumentation).getResultCode());
		assertTrue(mDocumentation.isFinishing());
		assertNull(stored().getImage());
		assertTrue(new File(mDocumentation.getApplicationInfo().dataDir, "UserActivity_" + stored().getRid() + ".mp4").exists());
	}
}
