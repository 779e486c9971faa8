/*
 * Shows the growth diary. Four category buttons choose which activities the shared adapter lists,
 * and tapping a row opens a test screen for that single activity. An export button renders every
 * category into an HTML page and mails it as an image. The export runs in stages: build HTML from
 * three asset templates, load it into an off-screen WebView, let page script report its document
 * size through a JavaScript bridge, then draw the WebView into a bitmap, save it as a PNG and
 * start a send intent. The chosen category and the first visible row survive recreation through
 * the saved-state bundle.
 */
package il.co.telvevan.mobile.android.childev;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper.ActivityCategory;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class GrowthDiaryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mCrudeMotoricsButton;
	private Button mSoftMotoricsButton;
	private Button mSocialButton;
	private Button mLanguageButton;
	private ListView mListView;
	private GrowthDiaryAdapter mGrowthDiaryAdapter;
	/**
	 * Category shown when there is no saved state.
	 */
	private ActivityCategory mActivityCategory = ActivityCategory.CATEGORY_MOTORIC_ROUGH;
	private WebView mWebView;
	/**
	 * Shown when an export starts, and dismissed once the image is written or writing fails.
	 */
	private AlertDialog mAlertDialog;

	public GrowthDiaryFragment() {
		super(R.string.growth_diary_title);
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_growth_diary, container, false);
		int firstVisibleItem = 0;
		if (savedInstanceState != null) {
			// The category is stored as an ordinal, so reordering ActivityCategory would restore a
			// different category from an earlier saved bundle.
			mActivityCategory = ActivityCategory.values()[savedInstanceState.getInt("activityCategory")];
			firstVisibleItem = savedInstanceState.getInt("listScroll");
		}

		mCrudeMotoricsButton = (Button) rootView.findViewById(R.id.crudeMotoricsButton);
		mCrudeMotoricsButton.setOnClickListener(this);
		mSoftMotoricsButton = (Button) rootView.findViewById(R.id.softMotoricsButton);
		mSoftMotoricsButton.setOnClickListener(this);
		mSocialButton = (Button) rootView.findViewById(R.id.socialButton);
		mSocialButton.setOnClickListener(this);
		mLanguageButton = (Button) rootView.findViewById(R.id.languageButton);
		mLanguageButton.setOnClickListener(this);

		mListView = (ListView) rootView.findViewById(R.id.listView);
		mGrowthDiaryAdapter = new GrowthDiaryAdapter(getActivity());
		// setCategory needs both the buttons and the adapter, so it runs only after both exist. It
		// also loads the adapter's data before the adapter is attached to the list.
		setCategory();
		mListView.setAdapter(mGrowthDiaryAdapter);
		mListView.setOnItemClickListener(this);
		// Restores the scroll position saved in onSaveInstanceState; on a fresh start this is 0.
		mListView.setSelection(firstVisibleItem);

		Button button = (Button) rootView.findViewById(R.id.exportButton);
		button.setOnClickListener(new View.OnClickListener() {

			@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
			@Override
			public void onClick(View v) {
				logEvent("שלחו לי תוצאות למייל");
				String htmlData = createExportHtmlData();
				// A new WebView is made for each export. It is not added to any layout, so the
				// next lines size and lay it out by hand.
				mWebView = new WebView(getActivity());

				mWebView.getSettings().setJavaScriptEnabled(true);
				// Exposes MyJavaScriptInterface to page script under the name HTMLOUT, which the
				// script injected in onPageFinished calls.
				mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
				mWebView.layout(0, 0, 658, 4646);
				mWebView.loadData(htmlData, "text/html; charset=UTF-8", null);
				mWebView.setInitialScale(100);
				mWebView.buildDrawingCache(true);

				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// Once the page has loaded, this runs script that gets the document width
						// and height from functions the loaded HTML must define, then passes them
						// to getWebViewSize on the bridge.
						mWebView.loadUrl("javascript:( function () { var docWidth = documentWidth(); var docHeight = documentHeight(); window.HTMLOUT.getWebViewSize(docWidth, docHeight); } ) ()");
					}
				});
				// The dialog stays open until getWebViewSize has finished writing the image.
				mAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.growth_diary_export).show();
			}
		});
		return rootView;
	}

	/**
	 * Maps a category to its localized heading; an unmatched value gives an empty string.
	 */
	private String getCategoryName(ActivityCategory activityCategory) {
		String categoryName = "";
		switch (activityCategory) {
		case CATEGORY_MOTORIC_ROUGH:
			categoryName = getString(R.string.category_crude_motorics);
			break;
		case CATEGORY_MOTORIC_SOFT:
			categoryName = getString(R.string.category_soft_motorics);
			break;
		case CATEGORY_SOCIAL:
			categoryName = getString(R.string.category_social);
			break;
		case CATEGORY_LANGUAGE:
			categoryName = getString(R.string.category_language);
			break;
		}
		return categoryName;
	}

	private String createExportHtmlData() {
		// Indexed by ActivityState ordinal (DONE, NOT_DONE, FUTURE), so this array and the enum
		// must keep the same order.
		String classState[] = { "activity-done", "activity-not-done", "activity-future" };
		String journalCategoryFormat;
		String journalRowFormat;
		String journalFormat;
		// A missing or unreadable template stops the export with an Error instead of producing a
		// partial page.
		try {
			journalCategoryFormat = FileUtil.readAssetFile("journal_category.html");
			journalRowFormat = FileUtil.readAssetFile("journal_row.html");
			journalFormat = FileUtil.readAssetFile("journal.html");
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new Error(e1);
		}

		StringBuilder html = new StringBuilder(10000);
		// A separate adapter is used so that loading every category for export does not change the
		// rows shown in the list.
		GrowthDiaryAdapter growthDiaryAdapter = new GrowthDiaryAdapter(getActivity());
		for (ActivityCategory activityCategory : ActivityCategory.values()) {
			String categoryName = String.format(journalCategoryFormat, getCategoryName(activityCategory));
			growthDiaryAdapter.loadActivities(activityCategory);
			for (int i = 0, size = growthDiaryAdapter.getCount(); i != size; ++i) {
				GrowthDiaryAdapter.ActivityStateMonth activityStateMonth = growthDiaryAdapter.getActivityStateMonth(i);
				ActivityObj activityObj = (ActivityObj) growthDiaryAdapter.getItem(i);
				// The row template receives five values in order: the category heading, the state
				// class, the title, the state class again and the month caption. For example, a
				// FUTURE activity gets "activity-future" in both class slots.
				html.append(String.format(journalRowFormat, categoryName, classState[activityStateMonth.activityState
						.ordinal()], activityObj.getTitle(), classState[activityStateMonth.activityState.ordinal()],
						String.format(getString(R.string.growth_diary_item_sub_title), activityStateMonth.month)));
				// Clearing the heading after the first row means only the first row of each
				// category carries its name. An empty category adds no rows, so its heading never
				// appears.
				categoryName = "";
			}
		}
		UserObj userObj = DataBaseHelper.getInstance().getCurrentUser();
		// The outer template takes the user's name and the joined rows.
		return String.format(journalFormat, userObj.getName(), html);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("activityCategory", mActivityCategory.ordinal());
		outState.putInt("listScroll", mListView.getFirstVisiblePosition());
	}

	/**
	 * Resets all four buttons to unselected white text, marks the current category's button as
	 * selected in dark blue, then reloads the shared adapter so the list matches the selection.
	 */
	private void setCategory() {
		mCrudeMotoricsButton.setSelected(false);
		mCrudeMotoricsButton.setTextColor(getResources().getColor(R.color.White));
		mSoftMotoricsButton.setSelected(false);
		mSoftMotoricsButton.setTextColor(getResources().getColor(R.color.White));
		mSocialButton.setSelected(false);
		mSocialButton.setTextColor(getResources().getColor(R.color.White));
		mLanguageButton.setSelected(false);
		mLanguageButton.setTextColor(getResources().getColor(R.color.White));
		switch (mActivityCategory) {
		case CATEGORY_MOTORIC_ROUGH:
			mCrudeMotoricsButton.setSelected(true);
			mCrudeMotoricsButton.setTextColor(getResources().getColor(R.color.DarkBlue));
			break;

		case CATEGORY_MOTORIC_SOFT:
			mSoftMotoricsButton.setSelected(true);
			mSoftMotoricsButton.setTextColor(getResources().getColor(R.color.DarkBlue));
			break;

		case CATEGORY_SOCIAL:
			mSocialButton.setSelected(true);
			mSocialButton.setTextColor(getResources().getColor(R.color.DarkBlue));
			break;

		case CATEGORY_LANGUAGE:
			mLanguageButton.setSelected(true);
			mLanguageButton.setTextColor(getResources().getColor(R.color.DarkBlue));
			break;
		}
		mGrowthDiaryAdapter.loadActivities(mActivityCategory);
		// Tells the ListView to redraw from the newly loaded lists.
		mGrowthDiaryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		logEvent("קטגוריה", ((Button) v).getText().toString());
		// Any view other than the first three buttons selects the language category.
		if (v == mCrudeMotoricsButton)
			mActivityCategory = ActivityCategory.CATEGORY_MOTORIC_ROUGH;
		else if (v == mSoftMotoricsButton)
			mActivityCategory = ActivityCategory.CATEGORY_MOTORIC_SOFT;
		else if (v == mSocialButton)
			mActivityCategory = ActivityCategory.CATEGORY_SOCIAL;
		else
			mActivityCategory = ActivityCategory.CATEGORY_LANGUAGE;
		setCategory();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		ActivityObj activityObj = (ActivityObj) mGrowthDiaryAdapter.getItem(position);
		logEvent("פעילות", activityObj.getTitle());
		// The test screen takes a list of activities plus a start index, so the tapped activity is
		// wrapped in a one-item list at index 0. fromGrowth marks the diary as the caller.
		LinkedList<ActivityObj> activities = new LinkedList<ActivityObj>();
		activities.add(activityObj);
		Fragment fragment = new TestFragment();
		Bundle args = new Bundle();
		args.putSerializable("activities", activities);
		args.putInt("activityPos", 0);
		args.putBoolean("fromGrowth", true);
		fragment.setArguments(args);
		getMainActivity().setFragment(fragment);
	}

	class MyJavaScriptInterface {

		/**
		 * Called from page JavaScript on the WebView's script thread, not the main thread, so the
		 * call is handed on to the main thread, where the WebView may be drawn.
		 */
		@JavascriptInterface
		public void getWebViewSize(final String webWidth, final String webHeight) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWebViewSize(webWidth, webHeight);
					}
				});
				// Returning here leaves all drawing to the reposted call, which runs with the same
				// two strings on the main thread.
				return;
			}
			// Get response width & height of webpage
			int width = Integer.valueOf(webWidth);
			int height = Integer.valueOf(webHeight);
			// The bitmap takes the reported document size, which must parse as positive integers.
			// For example, a 600 by 2000 page gives 600 × 2000 × 2 = 2,400,000 bytes at two bytes
			// per RGB_565 pixel.
			Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(image);
			mWebView.draw(canvas);

			// Saves to a ChildDev folder in the shared Pictures directory. mkdirs just returns
			// false when the folder already exists, and the fixed file name means each export
			// overwrites the previous image.
			File mediaStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ChildDev");
			mediaStorageDir.mkdirs();
			File file = new File(mediaStorageDir, "יומן.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				mAlertDialog.dismiss();
				return;
			}
			mAlertDialog.dismiss();

			UserObj user = DataBaseHelper.getInstance().getCurrentUser();
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getPath()));
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.growth_diary_mail_subject, user.getName()));
			// A chooser lets the user pick which app handles the send.
			startActivity(Intent.createChooser(i, getText(R.string.menu_email_chooser)));
		}
	}

}
