package il.co.telvevan.mobile.android.childev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;

public class SplashActivity extends Activity {
	static final String SPLASH_SETTING = "splash";
	
	@Override
	protected void onStart() {
		super.onStart();
		TelvevanAnalytics.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TelvevanAnalytics.onStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the navigation bar while the splash image is shown.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.activity_splash);

		// Cycles through drawables splash1 to splash4 on each launch. A stored -1 is treated as 0,
		// so the first launch shows 1; a stored 4 becomes 5 and wraps to 1.
		int splashImage = DataBaseHelper.getInstance().getSettingInt(
				SPLASH_SETTING);
		if (splashImage == -1) {
			splashImage = 0;
		}
		++splashImage;
		if (splashImage >= 5) {
			splashImage = 1;
		}
		ImageView splashImageView = (ImageView) findViewById(R.id.splashImage);
		splashImageView.setImageDrawable(getResources().getDrawable(
				getResources().getIdentifier("splash" + splashImage,
						"drawable", getPackageName())));
		DataBaseHelper.getInstance().setSetting(SPLASH_SETTING, splashImage);

		// The thread to wait for splash screen events
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// Wait given period of time or exit on touch
					while (mActive && waited < mSplashTime) {
						// Polls every 100 ms. Time is counted only while active, so the default
						// 5000 ms is 50 polls unless a touch clears mActive.
						sleep(100);
						if (mActive) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// The finally block still runs after this return, so an interrupt also
					// finishes the splash and opens MainActivity.
					return;
				} finally {
					SplashActivity.this.finish();

					// Run next activity
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
				}
			}
		};

		splashThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

    /** Sets the duration of the splash screen */
    protected int mSplashTime = 5000;

    /** Whether the splash screen is still waiting; a touch ends the wait early */
    protected volatile boolean mActive = true;

    /** Handles the user event */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {

            // When the user touches the screen
    				if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                mActive = false;
            }

            // Return true to signify we've handled the event
            return true;
    }
}
