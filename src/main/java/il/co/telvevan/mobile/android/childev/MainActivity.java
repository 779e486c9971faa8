/*
 * Shows every screen as a fragment in content_frame, stacked over a home OperationsFragment that
 * is added once with no back-stack entry. A drawer ListView serves as the menu, and reloadMenu
 * rebuilds its header to show the current child. setFragment replaces the frame and pushes one
 * entry. When the stack empties again, onBackStackChanged either starts a requested test run or
 * opens ChildFragment if there is no current child. setPerformTest has to be set before the stack
 * empties for that run to start. mFirst marks a start with no stored children until such a run
 * begins.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import java.util.LinkedList;

/**
 * Hosts every screen fragment in content_frame over the home (OperationsFragment), with the side
 * drawer as the main menu.
 */
public class MainActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private boolean mSpecialistRef;
	/**
	 * True from a start with no stored children until a requested test run is launched; isFirst
	 * exposes it.
	 */
	private boolean mFirst;
	/**
	 * Read only when the back stack empties, and cleared as soon as the run it asks for is
	 * launched.
	 */
	private boolean mPerformTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuItemClick(position);
			}
		});
		// The drawer gets its adapter before any fragment, so its header exists from the start,
		// showing the default picture when there is no current child.
		reloadMenu();

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(this);
		// After a recreation the FragmentManager restores its fragments itself, so adding the home
		// again would put a second one in the frame.
		if (savedInstanceState == null) {
			// With no child stored yet this is a first start: the explanation comes first.
			mFirst = DataBaseHelper.getInstance().getAllUsers().isEmpty();
			// Added without addToBackStack, the home stays under every pushed screen, and popping
			// everything returns to it.
			fragmentManager.beginTransaction().add(R.id.content_frame, new OperationsFragment()).commit();
			if (mFirst) {
				setFragment(new ExplanationFragment());
			}
		}
	}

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

	/**
	 * Back at the home: a requested first test run starts, or with no current child the child
	 * screen opens.
	 */
	@Override
	public void onBackStackChanged() {
		// Acts only once the stack has emptied, that is, when the home is showing.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			return;
		}
		UserObj user = DataBaseHelper.getInstance().getCurrentUser();
		if (mPerformTest) {
			// Cleared before pushing, so a later return to the home does not start the run again.
			mPerformTest = false;
			mFirst = false;
			LinkedList<ActivityObj> activities = DataBaseHelper.getInstance().getActivitiesForUser(
					DataBaseHelper.ActivityType.ACTIVITY_ALL, user);
			// With nothing to test, the finished screen shows. Otherwise the run covers every
			// activity of the child, from the first.
			if (activities.isEmpty()) {
				setFragment(new FinishedTestsFragment());
			} else {
				Fragment fragment = new TestFragment();
				Bundle args = new Bundle();
				args.putSerializable("activities", activities);
				args.putInt("activityPos", 0);
				fragment.setArguments(args);
				setFragment(fragment);
			}
		} else if (user == null) {
			setFragment(new ChildFragment());
		}
	}

	/**
	 * Each call pushes one back-stack entry, so back returns to the previous screen; the drawer is
	 * closed too, for calls that come from the menu.
	 */
	public void setFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.addToBackStack(null).commit();
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public void popBackStack() {
		getSupportFragmentManager().popBackStack();
	}

	public void popAllFragments() {
		// A null name with INCLUSIVE pops every entry, leaving only the home.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void openDrawer(View view) {
		mDrawerLayout.openDrawer(mDrawerList);
	}

	public boolean isSpecialistRef() {
		return mSpecialistRef;
	}

	public void setSpecialistRef(boolean specialistRef) {
		mSpecialistRef = specialistRef;
	}

	public boolean isFirst() {
		return mFirst;
	}

	public void setPerformTest(boolean performTest) {
		mPerformTest = performTest;
	}

	/**
	 * Rebuilds the drawer, so that its header shows the current child.
	 */
	public void reloadMenu() {
		mDrawerList.setAdapter(new MenuAdapter(DataBaseHelper.getInstance().getCurrentUser(),
				getResources().getStringArray(R.array.menu_array)));
	}

	/**
	 * Position 0 is the header; the entries follow menu_array's order.
	 */
	private void onMenuItemClick(int position) {
		Fragment fragment;
		switch (position) {
		case 2:
			fragment = new ChildListFragment();
			break;
		case 3:
			fragment = new GrowthDiaryFragment();
			break;
		case 4:
			fragment = new QAndAFragment();
			break;
		case 5:
			fragment = new AdditionalServicesFragment();
			break;
		case 6:
			fragment = new SettingsFragment();
			break;
		// Position 0 (the header), position 1 and any position past 6 open nothing, yet the stack
		// is still cleared, so they lead back to the home.
		default:
			fragment = null;
			break;
		}
		// Clearing first keeps each menu screen directly over the home, one back press away from
		// it.
		popAllFragments();
		if (fragment != null) {
			setFragment(fragment);
		} else {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private final UserObj mUser;
		private final String[] mItems;

		MenuAdapter(UserObj user, String[] items) {
			mUser = user;
			mItems = items;
		}

		@Override
		public int getCount() {
			// One row more than the menu entries, for the header at position 0; entry i is shown
			// at row i + 1.
			return mItems.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? mUser : mItems[position - 1];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types stop ListView from handing a header view to an entry row or the
			// reverse; getItemViewType must return only 0 or 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (position == 0) {
				// Because of the view types, a recycled view here is always a header view.
				View view = convertView != null ? convertView : inflater.inflate(R.layout.menu_header_item, parent, false);
				TextView childText = (TextView) view.findViewById(R.id.childText);
				ImageView childImage = (ImageView) view.findViewById(R.id.childImage);
				if (mUser != null) {
					childText.setText(mUser.getName());
					childImage.setImageBitmap(mUser.getImageBitmap());
				} else {
					childText.setText("");
					childImage.setImageResource(R.drawable.default_image_for_children);
				}
				return view;
			}
			View view = convertView != null ? convertView : inflater.inflate(R.layout.menu_list_item, parent, false);
			((TextView) view.findViewById(R.id.textView)).setText(mItems[position - 1]);
			return view;
		}
	}
}
