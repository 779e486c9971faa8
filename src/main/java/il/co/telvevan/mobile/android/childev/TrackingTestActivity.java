/*
 * Runs a recorded tracking test. The user picks one of three pictures, a first countdown runs,
 * then the recorder starts while a second countdown runs. When the second countdown completes,
 * recording stops and the finish screen opens with the outcome, the activity and the output file.
 * The recorder, recording flag and these values are fields of the base class, and the instruction
 * text is chosen by the current user's gender.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.CustomView.CountdownView;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.OnCompletionCommandListener;

public class TrackingTestActivity extends BaseInteractiveTestActivity {
	/**
	 * The first countdown runs before recording; the second runs while recording.
	 */
	private CountdownView mCountdownView1;
	private CountdownView mCountdownView2;

	public TrackingTestActivity() {
		super(R.string.tracking_test_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking_test);

		mBack = false;
		
		SurfaceView cameraView = (SurfaceView)findViewById(R.id.cameraView);
		SurfaceHolder surfaceHolder = cameraView.getHolder();
		// Passes this activity as the surface callback, so the base class receives the camera
		// surface events.
		surfaceHolder.addCallback(this);

		UserObj user = DataBaseHelper.getInstance().getCurrentUser();
		TextView testText = (TextView)findViewById(R.id.testText);
		String testString;
		if (user.getGender() == UserObj.Gender.MALE) {
			testString = getString(R.string.tracking_test_male);
		} else {
			testString = getString(R.string.tracking_test_female);
		}
		testText.setText(Html.fromHtml(testString));

		mCountdownView1 = (CountdownView)findViewById(R.id.countdownView1);
		mCountdownView1.setCompletion(new OnCompletionCommandListener() {			
			@Override
			public void onCompletion(boolean completed) {
				// Moves to the UI thread because the overlay and the second countdown are views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.overlayLayout).setVisibility(View.GONE);
						// The recorder starts only after the first countdown completes.
						mRecorder.start();
						mRecording = true;
						mCountdownView2.setVisibility(View.VISIBLE);
						mCountdownView2.start();
					}
				});
			}
		});
		mCountdownView2 = (CountdownView)findViewById(R.id.countdownView2);
		mCountdownView2.setCompletion(new OnCompletionCommandListener() {			
			@Override
			public void onCompletion(boolean completed) {
				// Stops the recorder, then opens the finish screen with request code 0.
				mRecorder.stop();
				mRecording = false;
				Intent intent = new Intent(TrackingTestActivity.this, FinishInteractiveTestActivity.class);
				intent.putExtra("userActivity", mUserActivity);
				intent.putExtra("activity", mActivity);
				intent.putExtra("outputFile", mOutputFile);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Resets and hides both countdowns and shows the overlay again, so each return to this
		// screen begins once more at the picture choice.
		mCountdownView1.reset();
		mCountdownView1.setVisibility(View.GONE);
		mCountdownView2.reset();
		mCountdownView2.setVisibility(View.GONE);
		findViewById(R.id.overlayLayout).setVisibility(View.VISIBLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	/**
	 * Shows the chosen picture and logs the choice, then releases the forced landscape through the
	 * base class and starts the first countdown. With an unknown button id the picture stays
	 * unchanged, but the countdown still starts.
	 */
	public void menuButtonClick(View button) {
		ImageView testImage = (ImageView)findViewById(R.id.testImage);
		switch (button.getId()) {
		case R.id.dogButton:
			testImage.setImageResource(R.drawable.akiva_dog);
			logEvent("בדיקה", "כלב");
			break;
		case R.id.trainButton:
			testImage.setImageResource(R.drawable.akiva_train);
			logEvent("בדיקה", "רכבת");
			break;
		case R.id.ballButton:
			testImage.setImageResource(R.drawable.akiva_ball);
			logEvent("בדיקה", "כדור");
			break;
		}

		removeSensorLandscape();
		
		mCountdownView1.setVisibility(View.VISIBLE);
		mCountdownView1.start();
	}
}
