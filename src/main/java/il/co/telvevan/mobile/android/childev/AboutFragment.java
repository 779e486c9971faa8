/*
 * Builds the about screen: the about.html asset's text is joined with the app's version name and a
 * credit link, turned from HTML into styled text with tappable links, and a button closes the
 * screen. The base class supplies the title from a string resource and wraps the returned view.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.util.FileUtil;
import il.co.telvevan.mobile.android.childev.util.HtmlUtil;

import java.io.IOException;

public class AboutFragment extends BaseFragment {
	public AboutFragment() {
		super(R.string.about_title);
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);

		String aboutString;
		String version = "";
		try {
			// A missing or unreadable asset is rethrown as an Error, so the screen fails outright
			// rather than showing empty text.
			aboutString = FileUtil.readAssetFile("about.html");

		} catch (IOException e) {
			e.printStackTrace();
			throw new Error(e);
		}

		try {
			PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
			// If the package lookup fails, version stays the empty string and the appended line
			// still appears, just without a number.
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aboutString += String.format("<br/><br/>גרסה: %s <BR/> תכנון וביצוע - <a href=\"http://devstudio.example/\">DevStudio</a>", version);

		TextView aboutText = (TextView)rootView.findViewById(R.id.aboutText);
		// Without this movement method the anchor tags in the converted HTML would show as links
		// but not respond to taps.
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
		aboutText.setText(HtmlUtil.fromHtml(aboutString));

		Button button = (Button)rootView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AboutFragment.this.logEvent("סיום");

				// pop back stack
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		return rootView;
	}
}
