/*
 * Lets the user document one completed activity. It shows the activity title, a date that can be
 * changed through a date picker, and a picture or video taken from the gallery or the camera, and
 * it can share that media with other apps. The record being edited and its activity arrive as
 * serializable extras and are written back to the saved state, so edits survive recreation. Media
 * results come back through onActivityResult, which stores them on the record and refreshes the
 * preview and the share button. The Next button saves the record through the database helper and
 * returns RESULT_OK, while the close button returns RESULT_CANCELED without saving it.
 */
package il.co.telvevan.mobile.android.childev;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class DocumentationActivity extends Activity {
	
	
	/**
	 * Log tag; only the directory-creation failure in getOutputMediaFile logs with it.
	 */
	private static final String TAG = DocumentationActivity.class.getName();

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
     * capture, a gallery picture and a gallery video apart; they must stay distinct.
     */
    private static final int IMAGE_REQUEST = 1;
	private static final int IMAGE_FILE_REQUEST = 2;
	private static final int VIDEO_FILE_REQUEST = 3;

	/**
	 * Subdirectory of the public Pictures directory where camera captures and share copies are
	 * written.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "ChildDev";
	/**
	 * Passed in by the caller; its only effect is to change the Next button's label.
	 */
	private boolean lastTest;

	/**
	 * Kept as a field so checkShareButton can enable or disable it after the media changes.
	 */
	private ImageButton shareButton;


	/**
	 * The analytics session start and screen log are paired with the stop call in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		TelvevanAnalytics.onStart(this);
		TelvevanAnalytics.logScreen(getString(R.string.documentation_title));
	}

	@Override
	protected void onStop() {
		super.onStop();
		TelvevanAnalytics.onStop(this);
	}

	// Activity parameters
    private ActivityObj activity;
    /**
     * The record being edited: the date picker and media results change it in place, and only the
     * Next button saves it.
     */
    private UserActivityObj userActivity;

    // Local parameters
	private Uri mediaUri;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documetation);



        // Saved state takes precedence over the launch extras, so after recreation the edited
        // date, the media and the pending camera URI are restored rather than the values the
        // caller first passed.
        Bundle args;
        if (savedInstanceState != null)
            args = savedInstanceState;
        else
            args = getIntent().getExtras();

        userActivity = (UserActivityObj) args.getSerializable("userActivity");
        activity = (ActivityObj) args.getSerializable("activity");
        lastTest = args.getBoolean("lastTest");
        // Restored so that a camera capture begun before recreation can still be read in
        // onActivityResult, since the camera writes to this URI and the result intent isn't used.
        mediaUri = args.getParcelable("mediaUri");



		TelvevanAnalytics.logEvent("תיעוד", "שם פעילות", activity.getTitle());
        TextView documentationTitle = (TextView) findViewById(R.id.documentTitle);
        documentationTitle.setText(activity.getTitle());

        final TextView dateText = (TextView) findViewById(R.id.dateText);

        java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(this);
        // The date is shown in the device's date format setting.
        dateText.setText(formatter.format(userActivity.getDate()));
        dateText.clearFocus();


        // The picker opens when the date field gains focus, not on click, and it starts at the
        // record's current date.
        dateText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
					TelvevanAnalytics.logEvent("תיעוד", "תאריך", null);
                    // Customize the DatePickerDialog to only let them pick valid date range
                    Calendar testDate = Calendar.getInstance();
                    testDate.setTime(userActivity.getDate());
                    int year = testDate.get(Calendar.YEAR);
                    int month = testDate.get(Calendar.MONTH);
                    int day = testDate.get(Calendar.DAY_OF_MONTH);
                    final DatePickerDialog datePicker = new DatePickerDialog(DocumentationActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // A fresh Calendar keeps the current time of day and takes only the
                            // picked year, month and day; month is zero-based, so 0 is January, as
                            // the picker passes it.
                            Calendar testDate = Calendar.getInstance();
                            testDate.set(Calendar.YEAR, year);
                            testDate.set(Calendar.MONTH, month);
                            testDate.set(Calendar.DAY_OF_MONTH, day);
                            userActivity.setDate(testDate.getTime());
                            java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(DocumentationActivity.this);
                            dateText.setText(formatter.format(testDate.getTime()));
                            // Dropping focus here lets a later focus open the picker again.
                            dateText.clearFocus();
                        }
                    }, year, month, day);
                    // A cancelled picker gives up focus too, so that focusing the field reopens it.
                    datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dateText.clearFocus();
                        }
                    });
                    // getDatePicker, setMinDate and setMaxDate exist only from Honeycomb on, so
                    // older devices get a picker with no range limit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        UserObj user = DataBaseHelper.getInstance().getCurrentUser();
                        // The range runs from the current user's stored date up to now, so a
                        // future date can't be picked.
                        datePicker.getDatePicker().setMinDate(user.getDate().getTime());
                        datePicker.getDatePicker().setMaxDate(new Date().getTime());
                    }
                    datePicker.show();
                }
            }
        });

        Button nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				TelvevanAnalytics.logEvent("תיעוד", "לפעילות הבאה", null);
                // Only this button saves the record; the close button leaves without saving it.
                DataBaseHelper.getInstance().createUserActivity(userActivity);

                Intent returnIntent = new Intent();
                DocumentationActivity.this.setResult(RESULT_OK, returnIntent);
                DocumentationActivity.this.finish();
                // Both exit paths play the same animation, set right after finish so that it
                // applies to this activity closing.
                DocumentationActivity.this.overridePendingTransition(R.anim.nothing, R.anim.documentation_exit);
            }
        });
        // On the final activity the button gets the end label, but its action stays the same.
        if (lastTest) nextButton.setText(R.string.documentation_end_button);

        ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				TelvevanAnalytics.logEvent("תיעוד", "סגור", null);
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                DocumentationActivity.this.finish();
                DocumentationActivity.this.overridePendingTransition(R.anim.nothing, R.anim.documentation_exit);
            }
        });

        // A record that already has media shows it: a picture as its full bitmap, a video as its
        // thumbnail.
        if (userActivity.getImage() != null) {
			if (userActivity.getImageType() == UserActivityObj.ImageType.PICTURE_TYPE) {
				ImageView image = (ImageView) findViewById(R.id.documentationImage);
				image.setImageBitmap(userActivity.getImageBitmap());
			} else {
				ImageView image = (ImageView) findViewById(R.id.documentationImage);
				image.setImageBitmap(userActivity.getImageThumbnail());
			}
		}


		ImageButton pictureButton = (ImageButton) findViewById(R.id.pictureButton);
		pictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TelvevanAnalytics.logEvent("תיעוד", "תמונה", null);

				// Three choices: the positive button picks a picture from the gallery, the neutral
				// one picks a video, and the negative one takes a new photo with the camera.
				AlertDialog.Builder builder = new AlertDialog.Builder(DocumentationActivity.this);
				builder.setMessage(R.string.documentation_dialog_msg);
				builder.setPositiveButton(R.string.documentation_dialog_picture, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, IMAGE_FILE_REQUEST);
					}
				});
				builder.setNeutralButton(R.string.documentation_dialog_video, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						photoPickerIntent.setType("video/*");
						startActivityForResult(photoPickerIntent, VIDEO_FILE_REQUEST);
					}
				});
				builder.setNegativeButton(R.string.documentation_dialog_take_picture, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera is told to write to the fixed picture file; the URI is kept
						// in a field because onActivityResult loads the photo from this path and
						// not from the result intent.
						mediaUri = Uri.fromFile(getOutputMediaFile(UserActivityObj.ImageType.PICTURE_TYPE));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
						startActivityForResult(intent, IMAGE_REQUEST);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});





		shareButton = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TelvevanAnalytics.logEvent("תיעוד", "שיתוף", null);
				// Sharing does nothing when the record has no media.
				if (DocumentationActivity.this.userActivity.getImage() != null) {
					String oldFile = DocumentationActivity.this.userActivity.getImagePath();
					// The stored media is copied to the fixed public file for its type, and that
					// copy is shared; each share overwrites the previous copy, and a failed copy
					// shares nothing.
					File fullFilePath = getOutputMediaFile(DocumentationActivity.this.userActivity.getImageType());
					try {
						FileUtil.copy(new File(oldFile),fullFilePath);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					Uri screenshotUri = Uri.fromFile(fullFilePath);
					Intent sharingIntent = ShareCompat.IntentBuilder.from(DocumentationActivity.this)
							.setStream(screenshotUri)
							.setType(DocumentationActivity.this.userActivity.getImageType() == UserActivityObj.ImageType.VIDEO_TYPE? "video/mp4":"image/png")
							.getIntent();
					DocumentationActivity.this.startActivity(sharingIntent);
				}
			}
		});


		// Sets the share button's first state from whatever media the record already has.
		checkShareButton();



	}

	/**
	 * Sharing is enabled only for a non-empty media value; a null or empty string both disable it.
	 */
	private void checkShareButton() {
		boolean doEnable = (this.userActivity.getImage() != null && this.userActivity.getImage().length() > 0);
		shareButton.setEnabled(doEnable);
	}

	/**
	 * Stores every value that onCreate reads back, under the same keys.
	 */
	@Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("userActivity", userActivity);
        outState.putSerializable("activity", activity);
        outState.putBoolean("lastTest", lastTest);
        outState.putParcelable("mediaUri", mediaUri);
    }




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_documetation, menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker leaves the current media and preview unchanged. Media that
		// can't be copied leaves the record with none: the preview is cleared and the user told.
		if (resultCode == RESULT_OK) {
			boolean copied = true;
			// The null check covers a camera result that arrives while no target URI is held.
			if (requestCode == IMAGE_REQUEST && mediaUri != null) {
				// Photo captured
				copied = userActivity.createImage(UserActivityObj.ImageType.PICTURE_TYPE, mediaUri.getPath());

				ImageView image = (ImageView) findViewById(R.id.documentationImage);
				image.setImageBitmap(copied ? userActivity.getImageBitmap() : null);
			} else if (requestCode == IMAGE_FILE_REQUEST) {
				// Photo from file
				copied = userActivity.createImage(UserActivityObj.ImageType.PICTURE_TYPE, FileUtil.getPath(data.getData(), this));

				ImageView image = (ImageView) findViewById(R.id.documentationImage);
				image.setImageBitmap(copied ? userActivity.getImageBitmap() : null);
			} else if (requestCode == VIDEO_FILE_REQUEST) {
				// Video from file
				copied = userActivity.createImage(UserActivityObj.ImageType.VIDEO_TYPE, FileUtil.getPath(data.getData(), this));

				ImageView image = (ImageView) findViewById(R.id.documentationImage);
				// Videos preview as their thumbnail and pictures as their full bitmap, as in
				// onCreate.
				image.setImageBitmap(copied ? userActivity.getImageThumbnail() : null);
			}
			// copied stays true for request codes not handled above, so the message shows only
			// after a failed createImage.
			if (!copied)
				Toast.makeText(this, R.string.documentation_media_failed, Toast.LENGTH_LONG).show();
			// Refreshed after every successful result, since the media may have been replaced or
			// cleared.
			checkShareButton();

		}
	}

	/* Create a File for saving an image or video */
	private static File getOutputMediaFile(UserActivityObj.ImageType imageType) {
		// Returns the target file for the given media type under the public Pictures/ChildDev
		// directory, creating the directory if needed. The name is fixed per type, IMG.png or
		// VID.mp4, so repeated calls return the same path and new writes replace the old file.
		// Null comes back when the directory can't be created or the type is neither picture nor
		// video.
		File mediaFile = null;
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		if (imageType == UserActivityObj.ImageType.PICTURE_TYPE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG.png");
		} else if (imageType == UserActivityObj.ImageType.VIDEO_TYPE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID.mp4");
		} else {
			return null;
		}

		return mediaFile;
	}
	
}
