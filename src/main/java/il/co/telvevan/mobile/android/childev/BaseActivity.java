/*
 * Gives activities a screen name for analytics, taken from a string resource or passed in. onStart
 * logs that screen and starts tracking, onStop stops it, and logEvent files each event under the
 * name.
 */
package il.co.telvevan.mobile.android.childev;

import android.app.Activity;

public class BaseActivity extends Activity {
	private int mViewId = -1;
	private String mViewName;

	public BaseActivity(int viewId) {
		mViewId = viewId;
	}

	public BaseActivity(String viewName) {
		mViewName = viewName;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// -1 means a name was passed in instead of a resource id, so that name is kept.
		if (mViewId != -1) {
			mViewName = this.getResources().getString(mViewId);
		}

		TelvevanAnalytics.onStart(this);
		TelvevanAnalytics.logScreen(mViewName);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TelvevanAnalytics.onStop(this);
	}

	public void logEvent(String action, String label) {
		TelvevanAnalytics.logEvent(mViewName, action, label);
	}

	public void logEvent(String action) {
		logEvent(action, null);
	}
}
