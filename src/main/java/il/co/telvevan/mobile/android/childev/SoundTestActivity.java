/*
 * Runs a sound test: the user picks one of three animal sounds, a countdown runs, and when it
 * completes recording starts and the sound plays three times with one-second gaps. After the third
 * playback recording stops and FinishInteractiveTestActivity is started with the activity data and
 * output file. Fields are shared across callbacks: mCount counts finished playbacks, mTimer holds
 * the delayed task, and the inherited mMediaPlayer, mRecorder and mRecording carry the player and
 * recorder state. onStart resets the screen for a fresh run, onStop cancels any pending task, and
 * buttonClick must install a new player before starting the countdown, since the completion
 * callback uses it.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.CustomView.CountdownView;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.OnCompletionCommandListener;

import java.util.Timer;
import java.util.TimerTask;

public class SoundTestActivity extends BaseInteractiveTestActivity {
    private static final String TAG = SoundTestActivity.class.getName();

    /**
     * Playbacks finished in the current run; reaching 3 ends the test. Reset in onStart.
     */
    private int mCount = 0;
    private CountdownView mCountdownView;
    /**
     * The timer for the next delayed step; buttonClick and onStop cancel it and set it to null.
     */
    private Timer mTimer;
    public SoundTestActivity() {
        super(R.string.sound_test_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides and resets the countdown, zeroes the count and shows the overlay again, so
        // returning to this activity starts a new run.
        mCountdownView.reset();
        mCountdownView.setVisibility(View.GONE);
        mCount = 0;
        findViewById(R.id.overlayLayout).setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling drops a pending playback or finish step so neither fires while the activity
        // is stopped.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound_test);
        mBack = true;

        SurfaceView cameraView = (SurfaceView) findViewById(R.id.cameraView);
        SurfaceHolder surfaceHolder = cameraView.getHolder();
        // Registers this activity for the camera view surface's lifecycle callbacks.
        surfaceHolder.addCallback(this);
        UserObj user = DataBaseHelper.getInstance().getCurrentUser();
        TextView testText = (TextView)findViewById(R.id.testText);
        String testString;
        // Any gender other than MALE gets the female text.
        if (user.getGender() == UserObj.Gender.MALE) {
            testString = getString(R.string.sound_test_male);
        }
        else {
            testString = getString(R.string.sound_test_female);
        }
        // Html.fromHtml renders the markup in the string resource instead of showing it as raw
        // text.
        testText.setText(Html.fromHtml(testString));

        mCountdownView = (CountdownView)findViewById(R.id.countdownView);
        mCountdownView.setCompletion(new OnCompletionCommandListener() {
            @Override
            public void onCompletion(boolean completed) {
                // The first playback starts one second after the countdown ends; Timer runs the
                // task on its own background thread.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mMediaPlayer.start();
                    }
                }, 1000);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Counts each finished playback: after the first and second the count is 1
                        // and 2, below 3, so the sound is replayed; the third makes it 3 and
                        // schedules the finish step.
                        ++mCount;
                        if (mCount < 3) {
                            // The old timer's task has already run; cancelling ends its thread
                            // before a new Timer takes its place.
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    mMediaPlayer.start();
                                }
                            }, 1000);
                        }
                        else {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The recorder is stopped only if it was started, and the flag
                                    // is cleared so it isn't stopped twice.
                                    if (mRecording) {
                                        mRecorder.stop();
                                        mRecording = false;
                                    }

                                    // move on
                                    Intent intent = new Intent(SoundTestActivity.this, FinishInteractiveTestActivity.class);
                                    intent.putExtra("userActivity", mUserActivity);
                                    intent.putExtra("activity", mActivity);
                                    intent.putExtra("outputFile", mOutputFile);
                                    startActivityForResult(intent, 0);
                                }
                            }, 1000);
                        }
                    }
                });

                // Recording begins as soon as the countdown completes, one second before the first
                // playback; the flag keeps it from being started twice.
                if (!mRecording) {
                    mRecorder.start();
                    mRecording = true;
                }

                // View changes must happen on the UI thread, so hiding the overlay is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.overlayLayout).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    public void buttonClick(View button) {
        // A new choice drops any running countdown and pending timer task, and releases the
        // player, before the player is replaced.
        mCountdownView.reset();
       if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Each button loads its raw sound into a new player and logs its choice; any other id
        // returns after the reset above, leaving no player and no countdown running.
        switch (button.getId()) {
            case R.id.cowButton:
                mMediaPlayer = MediaPlayer.create(this, R.raw.cow);
                logEvent("\u05d1\u05d3\u05d9\u05e7\u05d4", "\u05e4\u05e8\u05d4");
                break;
            case R.id.dogButton:
                mMediaPlayer = MediaPlayer.create(this, R.raw.dog);
                logEvent("\u05d1\u05d3\u05d9\u05e7\u05d4", "\u05db\u05dc\u05d1");
                break;
            case R.id.catButton:
                mMediaPlayer = MediaPlayer.create(this, R.raw.cat);
                logEvent("\u05d1\u05d3\u05d9\u05e7\u05d4", "\u05d7\u05ea\u05d5\u05dc");
                break;
            default:
                return;
        }
        removeSensorLandscape();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The countdown's completion runs the sequence set up in onCreate, using the player
        // created above.
        mCountdownView.setVisibility(View.VISIBLE);
        mCountdownView.start();
    }
}
