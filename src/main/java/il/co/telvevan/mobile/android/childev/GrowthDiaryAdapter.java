/*
 * Builds list rows for one activity category of the current user. loadActivities fetches the
 * category's activities and, for each one, derives a state, a month and an optional date from the
 * user's recorded result, keeping them in a second list with the same indices. getView then pairs
 * the two lists by position to fill the title, the month caption, the date and the state icon. The
 * fragment's export code reuses the same loading outside any list view.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper.ActivityCategory;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.DateUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GrowthDiaryAdapter extends BaseAdapter {
	/**
	 * The order of these constants matters: their ordinals index the CSS class array used by the
	 * export HTML.
	 */
	public enum ActivityState {
		ACTIVITY_STATE_DONE, ACTIVITY_STATE_NOT_DONE, ACTIVITY_STATE_FUTURE
	}

	/**
	 * Derived values for one row; date stays null for activities with no recorded result.
	 */
	public class ActivityStateMonth {
		ActivityState activityState;
		Date date;
		int month;
	}

	private UserObj mUser;
	private List<ActivityObj> mActivitiesArray;
	/**
	 * Parallel to mActivitiesArray, so entry i describes activity i. Both lists are null until
	 * loadActivities runs, so getCount, getItem and getView need that call first.
	 */
	List<ActivityStateMonth> mActivityStateMonths;
	Context mContext;

	public GrowthDiaryAdapter(Context context) {
		mUser = DataBaseHelper.getInstance().getCurrentUser();
		mContext = context;
	}

	public void loadActivities(ActivityCategory activityCategory) {
		mActivitiesArray = DataBaseHelper.getInstance().getActivities(activityCategory, mUser);
		mActivityStateMonths = new LinkedList<ActivityStateMonth>();
		for (ActivityObj activity : mActivitiesArray) {
			UserActivityObj userActivity = DataBaseHelper.getInstance().getUserActivity(mUser, activity);
			ActivityStateMonth activityStateMonth = new ActivityStateMonth();
			// A recorded result gives DONE or NOT_DONE, with the month from DateUtil.getMonthDiff
			// between the user's date and the result's date. With no record the row is FUTURE,
			// shows getAgeGreen as its month, and keeps a null date.
			if (userActivity != null) {
				activityStateMonth.month = DateUtil.getMonthDiff(mUser.getDate(), userActivity.getDate());
				activityStateMonth.date = userActivity.getDate();
				if (userActivity.isSucceeded())
					activityStateMonth.activityState = ActivityState.ACTIVITY_STATE_DONE;
				else
					activityStateMonth.activityState = ActivityState.ACTIVITY_STATE_NOT_DONE;
			} else {
				activityStateMonth.month = activity.getAgeGreen();
				activityStateMonth.activityState = ActivityState.ACTIVITY_STATE_FUTURE;
			}
			mActivityStateMonths.add(activityStateMonth);
		}

	}

	@Override
	public int getCount() {
		return mActivitiesArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivitiesArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.growth_item, parent, false);
		}
		ActivityObj activity = mActivitiesArray.get(position);
		TextView textView = (TextView) convertView.findViewById(R.id.titleText);
		textView.setText(activity.getTitle());

		ActivityStateMonth activityStateMonth = mActivityStateMonths.get(position);
		textView = (TextView) convertView.findViewById(R.id.subTitleText);
		textView.setText(String.format(mContext.getString(R.string.growth_diary_item_sub_title),
				activityStateMonth.month));
		
		DateFormat formatter = android.text.format.DateFormat.getDateFormat(ChildDevApplication.getAppContext());
		textView = (TextView) convertView.findViewById(R.id.dateText);
		// Writing an empty string when there is no date clears text left behind by a recycled row.
		textView.setText(activityStateMonth.date != null?formatter.format(activityStateMonth.date):"");

		ImageView imageView = (ImageView) convertView.findViewById(R.id.stateImage);
		// Each of the three states sets its own icon, so a recycled row never keeps the previous
		// row's icon.
		switch (activityStateMonth.activityState) {
		case ACTIVITY_STATE_DONE:
			imageView.setImageResource(R.drawable.done_but);
			break;
		case ACTIVITY_STATE_NOT_DONE:
			imageView.setImageResource(R.drawable.not_done_but);
			break;
		case ACTIVITY_STATE_FUTURE:
			imageView.setImageResource(R.drawable.future_but);
			break;
		}
		return convertView;
	}

	/**
	 * Lets the export read derived values by index, over the same range as getItem.
	 */
	ActivityStateMonth getActivityStateMonth(int position) {
		return mActivityStateMonths.get(position);
	}
}
