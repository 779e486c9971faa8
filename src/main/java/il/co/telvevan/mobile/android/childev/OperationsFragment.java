/*
 * Builds the home list for the current child. The adapter's constructor flattens the sections from
 * getActivitiesForUserInTypes into Row objects, each a title, an activity or a section's empty
 * notice, and the ListView reads them by position. Tapping an activity row opens TestFragment with
 * that section and the row's index through MainActivity.setFragment. With no current child the
 * list has no rows.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The home: the current child's activities for now, soon and later, each section under its title.
 */
public class OperationsFragment extends BaseFragment {
	/**
	 * Indexed by section, so it needs one title for each list getActivitiesForUserInTypes returns,
	 * in the same order.
	 */
	private static final int[] SECTION_TITLES = { R.string.operations_activity_now,
			R.string.operations_activity_soon, R.string.operations_activity_future };

	public OperationsFragment() {
		super(R.string.operations_title);
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_operations, container, false);
		OperationsAdapter adapter = new OperationsAdapter();
		ListView operationsList = (ListView) rootView.findViewById(R.id.operationsList);
		operationsList.setAdapter(adapter);
		operationsList.setOnItemClickListener(adapter);
		return rootView;
	}

	/**
	 * One row a section title, an activity, or the empty notice of a section with no activity.
	 */
	private class OperationsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ACTIVITY = 1;
		private static final int TYPE_EMPTY = 2;

		/**
		 * Filled once when the adapter is built; changes to the child or its activities show only
		 * when the fragment's view, and with it a new adapter, is created again.
		 */
		private final List<Row> mRows = new ArrayList<Row>();

		OperationsAdapter() {
			UserObj user = DataBaseHelper.getInstance().getCurrentUser();
			if (user == null) {
				// No current child: no rows at all, not even titles.
				return;
			}
			LinkedList<ActivityObj>[] sections = DataBaseHelper.getInstance().getActivitiesForUserInTypes(user);
			for (int i = 0; i < sections.length; i++) {
				// For example, sections of sizes 2, 0 and 1 give header, activity 0, activity 1,
				// header, empty, header, activity 0: seven rows.
				mRows.add(new Row(TYPE_HEADER, SECTION_TITLES[i], null, 0));
				if (sections[i].isEmpty()) {
					mRows.add(new Row(TYPE_EMPTY, 0, null, 0));
				}
				for (int pos = 0; pos < sections[i].size(); pos++) {
					// A row keeps the section list and an index rather than the activity, so a tap
					// can hand the whole section to the test run.
					mRows.add(new Row(TYPE_ACTIVITY, 0, sections[i], pos));
				}
			}
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three TYPE values, which double as the view type ids.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return mRows.get(position).type;
		}

		@Override
		public boolean isEnabled(int position) {
			// Titles and empty notices cannot be tapped or selected.
			return mRows.get(position).type == TYPE_ACTIVITY;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = mRows.get(position);
			View view = convertView;
			// A recycled view already has the layout for this row's type, since getItemViewType
			// keeps the types apart; only a new view needs its layout chosen.
			if (view == null) {
				int layout = row.type == TYPE_HEADER ? R.layout.operation_header_item
						: row.type == TYPE_EMPTY ? R.layout.operation_empty_item : R.layout.operation_default_item;
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layout, parent, false);
			}
			if (row.type == TYPE_HEADER) {
				((TextView) view.findViewById(R.id.sectionTitle)).setText(row.title);
			} else if (row.type == TYPE_ACTIVITY) {
				ActivityObj activity = row.section.get(row.pos);
				((TextView) view.findViewById(R.id.title)).setText(activity.getTitle());
				((TextView) view.findViewById(R.id.monthText)).setText(
						getString(R.string.operations_month, activity.getAgeGreen()));
			}
			return view;
		}

		/**
		 * The test run goes through the tapped activity's section, from that activity on.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Row row = mRows.get(position);
			// Taps reach here only on enabled rows, but this check keeps a title or empty row from
			// reading a null section.
			if (row.type != TYPE_ACTIVITY) {
				return;
			}
			logEvent("פעילות", row.section.get(row.pos).getTitle());
			TestFragment fragment = new TestFragment();
			Bundle args = new Bundle();
			// The Bundle gets the very section list under the keys activities and activityPos, the
			// same keys MainActivity uses for a full run.
			args.putSerializable("activities", row.section);
			args.putInt("activityPos", row.pos);
			fragment.setArguments(args);
			getMainActivity().setFragment(fragment);
		}
	}

	/**
	 * Plain holder: title is a string resource used only by headers, and section and pos are used
	 * only by activity rows.
	 */
	private static class Row {
		final int type;
		final int title;
		final LinkedList<ActivityObj> section;
		final int pos;

		Row(int type, int title, LinkedList<ActivityObj> section, int pos) {
			this.type = type;
			this.title = title;
			this.section = section;
			this.pos = pos;
		}
	}
}
