/*
 * Shows every stored child in a list and lets the user select one as current, edit one, add a new
 * one or delete one. An inner adapter loads the children from DataBaseHelper when it is created
 * and also handles row clicks. The shared mEditState flag is reset each time the view is built and
 * flipped by the edit button. It decides both whether rows show a delete button and whether a row
 * click selects or edits. Selecting makes the child current and pops all fragments; editing and
 * adding open ChildFragment.
 */
package il.co.telvevan.mobile.android.childev;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

import java.util.List;

public class ChildListFragment extends BaseFragment {
	
	public ChildListFragment() {
		super(R.string.child_list_title);
	}
	
	/**
	 * Serves both as the list's data source and as its row click listener.
	 */
	private class ChildListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Loaded once per adapter; since a new adapter is built each time the view is created,
		 * returning to this screen reloads the list.
		 */
		private List<UserObj> mUserList = DataBaseHelper.getInstance().getAllUsers();

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up in mUserList by position, so getItem and getItemId are not used
			// for that.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, so the name, picture, delete button visibility and
			// listener below are all set again to avoid showing a previous child's state.
			if (view == null)
			{
				//inflate layout
				LayoutInflater vi = (LayoutInflater)getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.child_list_item, parent, false);
			}

			final UserObj user = mUserList.get(position);

			((TextView)view.findViewById(R.id.childText)).setText(user.getName());

			// The stored image bytes are decoded each time the row is drawn.
			Bitmap bmp = BitmapFactory.decodeByteArray(user.getImage(), 0, user.getImage().length);
			((ImageView)view.findViewById(R.id.childImage)).setImageBitmap(bmp);

			ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);
			deleteButton.setVisibility(mEditState ? View.VISIBLE : View.GONE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle(R.string.child_list_remove_title);
					dialog.setMessage(getString(R.string.child_list_remove_msg,user.getName()));
					dialog.setPositiveButton(R.string.child_list_remove_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// The child is removed both from the local list and from the database,
							// so the view updates without reloading the list.
							mUserList.remove(user);
							DataBaseHelper.getInstance().removeUser(user);
							ChildListAdapter.this.notifyDataSetChanged();
						}
					});
					dialog.setNegativeButton(R.string.cancel, null);

					AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
				}
			});
			// Keeping the button unfocusable lets clicks on the rest of the row still reach
			// onItemClick.
			deleteButton.setFocusable(false);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final UserObj user = mUserList.get(position);
			// Normal mode selects the child; edit mode opens it for editing.
			if (mEditState == false) {
				logEvent("ילד", "בחירה");

				DataBaseHelper.getInstance().setCurrentUser(user);
				getMainActivity().reloadMenu();
				getMainActivity().popAllFragments();
			}
			else {
				logEvent("ילד", "עריכה");

				ChildFragment childFragment = new ChildFragment();
				childFragment.setUser(user);
				getMainActivity().setFragment(childFragment);
			}
		}
	}

	private ChildListAdapter childListAdapter;
	private boolean mEditState = false;

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_child_list, container, false);
		// Every newly built list starts with edit mode off.
		mEditState = false;

		ListView childList = (ListView) rootView.findViewById(R.id.childList);
		childListAdapter = new ChildListAdapter();
		childList.setAdapter(childListAdapter);
		childList.setOnItemClickListener(childListAdapter);

		// add
		rootView.findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logEvent("הוספה");
				Fragment fragment = new ChildFragment();
				getMainActivity().setFragment(fragment);
			}
		});

		// toggle edit mode (shows the delete buttons)
		rootView.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logEvent("עריכה", mEditState ? "דלוק" : "כבוי");

				// The flag is flipped after logging, so the logged label reflects the state before
				// the toggle; notifyDataSetChanged redraws the rows to show or hide the delete
				// buttons.
				mEditState = !mEditState;
				childListAdapter.notifyDataSetChanged();
			}
		});

		return rootView;
	}

}
