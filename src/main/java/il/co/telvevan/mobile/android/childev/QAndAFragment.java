/*
 * Lists each question and answer from DataBaseHelper.getQAndAs, one q_and_a_item row each. The ask
 * button is registered for a context menu and opens that menu on an ordinary click. Building the
 * menu and acting on a choice are both handed to ContactAction, which gets the host activity for
 * the chosen action.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.QAndAObj;

import java.util.List;

/**
 * Questions and answers from q_and_a; the ask button mails a question to a team through
 * ContactAction's menu.
 */
public class QAndAFragment extends BaseFragment {

	public QAndAFragment() {
		super(R.string.q_and_a_title);
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_q_and_a, container, false);

		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(new QAndAAdapter(DataBaseHelper.getInstance().getQAndAs()));

		Button askButton = (Button) rootView.findViewById(R.id.askButton);
		// Registration is what lets showContextMenu, called from an ordinary click, open a menu
		// for this button.
		registerForContextMenu(askButton);
		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logEvent("שאל שאלה");
				view.showContextMenu();
			}
		});
		return rootView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the ask button gets ContactAction's entries; other views get just what super adds.
		if (v.getId() == R.id.askButton) {
			ContactAction.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context choice in this fragment goes to ContactAction, and its return tells
		// Android whether the choice was handled.
		return ContactAction.onContextItemSelected(item, getActivity());
	}

	private class QAndAAdapter extends BaseAdapter {
		private final List<QAndAObj> mQAndAs;

		QAndAAdapter(List<QAndAObj> qAndAs) {
			mQAndAs = qAndAs;
		}

		@Override
		public int getCount() {
			return mQAndAs.size();
		}

		@Override
		public Object getItem(int position) {
			return mQAndAs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the database rids, so an item keeps its id wherever it sits in the list.
			return mQAndAs.get(position).getRid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.q_and_a_item, parent, false);
			}
			QAndAObj qAndA = mQAndAs.get(position);
			((TextView) view.findViewById(R.id.questionText)).setText(qAndA.getQuestion());
			((TextView) view.findViewById(R.id.answerText)).setText(qAndA.getAnswer());
			return view;
		}
	}
}
