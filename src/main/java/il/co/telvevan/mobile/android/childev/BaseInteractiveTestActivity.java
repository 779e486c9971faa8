/*
 * Base for the interactive test screens: it opens a front or back camera, chosen by mBack, shows
 * its preview, prepares a video recorder and follows screen rotation. When the layout has a
 * cameraView surface, onStart opens the camera and registers an orientation listener.
 * surfaceCreated then starts the preview and prepares the recorder. onStop releases the player,
 * recorder, camera and sensor in that order, and a rotation change while not recording tears
 * everything down and reopens it two seconds later.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;

import java.io.File;
import java.io.IOException;

public class BaseInteractiveTestActivity extends BaseActivity implements SurfaceHolder.Callback, SensorEventListener {
	private static final String TAG = BaseInteractiveTestActivity.class.getName();

	/**
	 * Result code the finish screen returns when it is closed; onActivityResult then closes this
	 * screen too.
	 */
	public static final int RESULT_SKIP = 11;
	private static final String IMAGE_DIRECTORY_NAME = "ChildDev";
	protected Camera mCamera;
	protected MediaRecorder mRecorder;
	protected MediaPlayer mMediaPlayer;
	protected boolean mRecording = false;
	protected UserActivityObj mUserActivity;
	protected ActivityObj mActivity;
	protected boolean mBack;
	protected String mOutputFile;
	/**
	 * Stays -1 until openCamera finds a camera with the wanted facing; until then onSensorChanged
	 * ignores rotation.
	 */
	protected int mCameraId = -1;
	protected int mCameraDegrees;

	/**
	 * Display rotation seen at the last orientation setup; onSensorChanged compares against it to
	 * detect a turn.
	 */
	private int mCurrentDisplayRotation;
	private SensorManager mSensorManager;
	private boolean mIsChanging;

	public BaseInteractiveTestActivity(int viewId) {
		super(viewId);
	}

	public BaseInteractiveTestActivity(String viewName) {
		super(viewName);
	}

	/**
	 * Chooses the screen class from the test's interactive type and returns null for any other
	 * type. The user-activity extra is added only when there is one, so onCreate then reads null
	 * for it.
	 */
	public static Intent createTestIntent(Context context, ActivityObj activity, UserActivityObj userActivity) {
		Intent intent = null;
		switch (activity.getInteractiveType()) {
		case INTERACTIVE_SOUND:
			intent = new Intent(context, SoundTestActivity.class);
			break;

		case INTERACTIVE_TRACKING:
			intent = new Intent(context, TrackingTestActivity.class);
			break;

		case INTERACTIVE_IDENTIFICATION:
			intent = new Intent(context, IdentificationTestActivity.class);
			break;
		}

		if (intent == null)
			return null;

		// put user activity
		if (userActivity != null)
			intent.putExtra("userActivity", userActivity);

		intent.putExtra("activity", activity);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated screen reads the values it saved in onSaveInstanceState; a fresh one reads
		// the launch extras from createTestIntent.
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();

		mUserActivity = (UserActivityObj) bundle.getSerializable("userActivity");
		mActivity = (ActivityObj) bundle.getSerializable("activity");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("userActivity", mUserActivity);
		outState.putSerializable("activity", mActivity);
	}

	public void buttonCloseClick(View v) {
		finish();
	}

	public void overlayClick(View v) {
		// do nothing plug just to avoid the click
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the next screen is passed up unchanged. RESULT_SKIP closes this screen
		// too, leaving its result at the default.
		if (resultCode == RESULT_OK) {
			// user finished test - return ok
			setResult(RESULT_OK, null);
			finish();
		}

		if (resultCode == RESULT_SKIP) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		SurfaceView cameraView = (SurfaceView) findViewById(R.id.cameraView);
		// Only layouts with a camera surface get a camera and a sensor; for others mSensorManager
		// stays null.
		if (cameraView != null) {
			// open camera here
			openCamera();

			// sensor manager
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			// The sensor's values are never read; each event only prompts onSensorChanged to
			// recheck the display rotation.
			Sensor sensorOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			mSensorManager.registerListener(this, sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// stop media player if there is one
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		// stop recorder
		if (mRecording) {
			mRecorder.stop();
			mRecording = false;
		}

		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}

		if (mCamera != null) {
			mCamera.stopPreview();

			mCamera.release();
			mCamera = null;
		}

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	protected void initRecorder() {
		Log.v(TAG, "initRecorder");

		// The camera must be unlocked before the recorder can take it through setCamera.
		mCamera.unlock();

		// A recorder left from before, such as the one a turn of the screen makes, is let go.
		if (mRecorder != null)
			mRecorder.release();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		mRecorder.setOrientationHint(mCameraDegrees);

		// The sources are set before the profile, which applies the camera's high-quality settings
		// with the file format and video encoder overridden to MPEG-4.
		CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
		profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		profile.videoCodec = MediaRecorder.VideoEncoder.MPEG_4_SP;

		mRecorder.setProfile(profile);

		// The path is the same on every call, so each recording replaces the last one.
		mOutputFile = getOutputMediaFile();
		mRecorder.setOutputFile(mOutputFile);
		mRecorder.setMaxDuration(20000); // Set max duration 20 sec.
	}

	protected void prepareRecorder() {
		Log.v(TAG, "prepareRecorder");

		try {
			// A failure here closes the screen, so no test runs without a ready recorder.
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}

	private void openCamera() {
		Log.v(TAG, "openCamera");
		if (mCamera == null) {
			// Search for the back or front facing camera, depending on mBack
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				// The first camera with the wanted facing wins; if none matches, mCameraId keeps
				// its earlier value.
				if (mBack) {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						mCameraId = i;
						break;
					}
				}
				else {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mCameraId = i;
						break;
					}
				}
			}

			// If opening fails, the error is only logged and mCamera stays null, so surfaceCreated
			// later shows a message and closes the screen.
			try {
				mCamera = Camera.open(mCameraId);
				setCameraDisplayOrientation();
			} catch (Exception e) {
				Log.e(TAG, "open camera: " + e);
			}
		}
	}

	private void setCameraDisplayOrientation() {
		Log.v(TAG, "setCameraDisplayOrientation");

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);

		mCurrentDisplayRotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (mCurrentDisplayRotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera mounted at 270 with the display at 90 gives (270+90)%360 =
			// 0, then (360-0)%360 = 0. The second step reverses the direction because the front
			// preview is mirrored.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			// Example: a back camera at 90 with the display at 270 gives (90-270+360)%360 = 180.
			// Adding 360 keeps the value non-negative before the remainder is taken.
			result = (info.orientation - degrees + 360) % 360;
		}
		mCameraDegrees = result;
		mCamera.setDisplayOrientation(mCameraDegrees);
	}

	/**
	 * Always do landscape and use sensor manager to correctly rotate camera
	 */
	protected void removeSensorLandscape() {
		// remove the sensor and check on key event
		int orientation = getWindowManager().getDefaultDisplay()
				.getRotation();
		// Rotations 0 and 90 lock to landscape, 180 and 270 to reverse landscape.
		if ((orientation == Surface.ROTATION_0)
				|| (orientation == Surface.ROTATION_90)) {
			// orientation is "landscape"
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}

		// set the orientation
		setRequestedOrientation(orientation);
	}

	/**
	 * Returning the video path to get saved
	 */
	private static String getOutputMediaFile() {
		Log.v(TAG, "getOutputMediaFile");

		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		return mediaStorageDir.getPath() + File.separator + "VID.mp4";
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "surfaceCreated");

		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			mCamera.setParameters(params);
		} else {
			Toast.makeText(getApplicationContext(),
					"Camera not available!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		}
		catch (Exception e) {
			Log.e(TAG, "init_camera: " + e);
			return;
		}

		// The recorder is set up only once the preview runs on this surface, and is built again
		// each time the surface is recreated.
		initRecorder();
		prepareRecorder();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.v(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed");
	}

	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		int newRotation = getWindowManager().getDefaultDisplay().getRotation();
		// Acts only when a camera was chosen, the rotation differs from the last setup, nothing is
		// recording and no reopen is pending. A recording in progress therefore keeps its
		// orientation.
		if (mCameraId != -1 && mCurrentDisplayRotation != newRotation && !mRecording && !mIsChanging) {
			Log.v(TAG, "entered changed direction");

			// Blocks further turns until the delayed reopen below. That reopen is posted for 2000
			// ms, so a quick second turn is covered by the same reopen.
			mIsChanging = true;
			// Hiding this view destroys its surface; showing it again makes a new one and calls
			// surfaceCreated.
			final SurfaceView cameraView = (SurfaceView) findViewById(R.id.cameraView);

			// hide camera
			cameraView.setVisibility(View.GONE);

			// release camera
			// stop media player if there is one
			if (mMediaPlayer != null) {
				// Same release order as onStop, except the sensor, which keeps listening for the
				// next turn.
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			// stop recorder
			if (mRecording) {
				mRecorder.stop();
				mRecording = false;
			}

			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}

			if (mCamera != null) {
				mCamera.stopPreview();

				mCamera.release();
				mCamera = null;
			}

			// wait maybe orientation will change again :)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// openCamera reads the new display rotation. Showing the view again recreates
					// its surface, and surfaceCreated then replaces this recorder with a
					// configured one. mSensorManager is set only between onStart and onStop, so a
					// stopped screen opens no camera here; onStart opens it again.
					if (mSensorManager != null) {
						mRecorder = new MediaRecorder();
						openCamera();
					}

					// show view again
					cameraView.setVisibility(View.VISIBLE);

					mIsChanging = false;
				}
			}, 2000);
		}
	}
}
