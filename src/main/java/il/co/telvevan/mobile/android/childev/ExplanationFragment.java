/*
 * Shows the app's explanatory text, read from the about.html asset and rendered as HTML, under a
 * top bar with both buttons hidden; its start button logs an event and pops every fragment off the
 * main activity's stack.
 */
package il.co.telvevan.mobile.android.childev;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.util.FileUtil;
import il.co.telvevan.mobile.android.childev.util.HtmlUtil;

import java.io.IOException;

public class ExplanationFragment extends BaseFragment {

    public ExplanationFragment() {
        super(R.string.explanation_title);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explanation, container, false);

        // Hide top bar buttons
        getTopBarView().getRightBarButton().setVisibility(View.GONE);
        getTopBarView().getLeftBarButton().setVisibility(View.GONE);
        String aboutString;
        try {
            aboutString = FileUtil.readAssetFile("about.html");
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset is turned into an Error, so the fragment fails at once rather
            // than showing empty text.
            throw new Error(e);
        }
        ((TextView) rootView.findViewById(R.id.aboutText)).setText(HtmlUtil.fromHtml(aboutString));

        Button startButton = (Button) rootView.findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("מסכים");
                getMainActivity().popAllFragments();
            }
        });


        return rootView;
    }

}
