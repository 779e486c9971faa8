package il.co.telvevan.mobile.android.childev;

import android.os.Bundle;
import android.view.View;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import java.util.Date;

public class BaseFinishTestActivity extends BaseActivity {
	protected UserActivityObj mUserActivity;
	protected ActivityObj mActivity;
	protected View mSideMenuLayout;
	protected String mOutputFile;

	public BaseFinishTestActivity(String viewName) {
		super(viewName);
	}

	public BaseFinishTestActivity(int viewId) {
		super(viewId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the saved state is read instead of the launch extras; both carry
		// "userActivity" and "activity", which onSaveInstanceState writes.
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();

		mUserActivity = (UserActivityObj) bundle.getSerializable("userActivity");
		mActivity = (ActivityObj) bundle.getSerializable("activity");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("userActivity", mUserActivity);
		outState.putSerializable("activity", mActivity);
		outState.putString("outputFile", mOutputFile);
	}

	public void buttonCloseClick(View v) {
		// user canceled - cancel return info
		setResult(BaseInteractiveTestActivity.RESULT_SKIP, null);
		finish();
	}

	public void menuButtonClick(View v) {
		switch (v.getId()) {
		case R.id.performedButton:
			saveUserActivity(true);

			// return ok
			setResult(RESULT_OK, null);
			finish();
			break;

		case R.id.notPerformedButton:
			saveUserActivity(false);

			// return ok
			setResult(RESULT_OK, null);
			finish();
			break;

		// No result is set, so the caller receives RESULT_CANCELED and stays open for another try.
		case R.id.againButton:
			// finish activity
			finish();

			break;
		}
	}

	/**
	 * A record passed in is updated in place; otherwise a new one is created for the current user,
	 * this activity and now. This needs mActivity and a current user.
	 */
	private void saveUserActivity(boolean succeeded) {
		logEvent(
				succeeded ? "בוצע" : "לא בוצע",
				mActivity.getTitle());

		// save data
		if (mUserActivity == null) {
			mUserActivity = new UserActivityObj();

			UserObj user = DataBaseHelper.getInstance().getCurrentUser();

			mUserActivity.setUserId(user.getRid());
			mUserActivity.setActivityId(mActivity.getId());
			mUserActivity.setDate(new Date());
			// Stored first, so that the video's file name carries this record's own rid.
			DataBaseHelper.getInstance().createUserActivity(mUserActivity);
		}

		// A video is attached only when a recording path was set.
		if (mOutputFile != null)
			// save images
			mUserActivity.createImage(UserActivityObj.ImageType.VIDEO_TYPE, mOutputFile);

		// set succeeded
		mUserActivity.setSucceeded(succeeded);

		// update in db
		DataBaseHelper.getInstance().createUserActivity(mUserActivity);
	}

}
