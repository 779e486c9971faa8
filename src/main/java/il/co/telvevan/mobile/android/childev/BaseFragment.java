/*
 * Base for the app's fragments: it inflates a shared frame with a top bar, asks the subclass for
 * its content through onCreateFragmentView and places that content inside the frame. It also logs
 * the screen with analytics. The screen name comes from a string resource or is passed in, serves
 * as the default top-bar title, and labels every logEvent call.
 */
package il.co.telvevan.mobile.android.childev;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.CustomView.TopBarView;

import java.util.List;

public abstract class BaseFragment extends Fragment {
	private MainActivity mMainActivity;

	private int mViewId = -1;
	private String mViewName;
	private String mTitleName;

	private TopBarView mTopBarView;

	public BaseFragment(String viewName) {
		mViewName = viewName;
	}

	public BaseFragment(int viewId) {
		mViewId = viewId;
	}

	abstract public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * Caches the cast on first call; the host activity must be a MainActivity for the cast to
	 * succeed.
	 */
	protected synchronized MainActivity getMainActivity() {
		if (mMainActivity == null) {
			mMainActivity = (MainActivity)getActivity();
		}

		return mMainActivity;
	}

	protected TopBarView getTopBarView() {
		return mTopBarView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only the resource-id constructor sets the default title. With a name passed in, the
		// title stays null until setTitle is called.
		if (mViewId != -1) {
			mViewName = this.getResources().getString(mViewId);

			// default the title to the view name
			mTitleName = mViewName;
		}
		TelvevanAnalytics.logScreen(mViewName);

		// inflate
		View rootView = inflater.inflate(R.layout.fragment_base, container, false);

		mTopBarView = (TopBarView)rootView.findViewById(R.id.topBar);

		mTopBarView.setTitle(mTitleName);

		// add placement view
		FrameLayout placementView = (FrameLayout)rootView.findViewById(R.id.placementFrame);

		View view = this.onCreateFragmentView(inflater, container, savedInstanceState);

		// A subclass that returns null gets no view at all, not an empty frame.
		if (view == null)
			rootView = null;
		else
			placementView.addView(view);

		return rootView;
	}

	/**
	 * Must run after onCreateView, which finds the top bar this writes to.
	 */
	public void setTitle(String title) {
		mTitleName = title;
		mTopBarView.setTitle(title);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void logEvent(String action, String label) {
		TelvevanAnalytics.logEvent(mViewName, action, label);
	}

	public void logEvent(String action) {
		logEvent(action, null);
	}

	/**
	 * Returns the last non-null fragment in the manager's list, cast to BaseFragment, which
	 * callers take as the one on top.
	 */
	public static BaseFragment getTopBaseFragment(FragmentActivity a) {
		List<Fragment> fragments = a.getSupportFragmentManager().getFragments();

		// the top entry may be null, so walk down to the first non-null fragment
		Fragment f = null;
		int index = fragments.size() - 1;
		while (f == null) {
			f = fragments.get(index);
			index--;
		}
		return (BaseFragment)f;
	}
}
