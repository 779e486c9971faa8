/*
 * Shows the result of an identification test from a boolean array of answers. It counts the
 * correct answers to pick a headline, fill a count summary and decide whether an extra line
 * appears. After recreation the array comes from saved state; otherwise it comes from the
 * launching intent.
 */
package il.co.telvevan.mobile.android.childev;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;

public class IdentificationFinishTestActivity extends BaseFinishTestActivity {

	public IdentificationFinishTestActivity() {
		super("סיום פעילות זיהוי");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identification_finish_test);
		Bundle bundle = savedInstanceState!=null?savedInstanceState:getIntent().getExtras();
		boolean[] testResults = bundle.getBooleanArray("testResults");
		int correctCount = 0;
		// correctCount is the number of true entries; for example, {true, false, true} gives 2.
		for (boolean testResult : testResults) 
			if (testResult)
				++ correctCount;
		TextView tv = (TextView) findViewById(R.id.summaryTitleText);
		// Counts of 2 and 3 get their own headlines. Any other count, including 0, 1 or more than
		// 3, gets the lower headline with one extra character appended. Character.toChars is used
		// because code points above 0xFFFF need two Java chars.
		switch(correctCount) {
		case 2:
			tv.setText(R.string.finish_identification_test_good);
			break;
		case 3:
			tv.setText(R.string.finish_identification_test_perfect);
			break;
		default:
			String string = getString(R.string.finish_identification_test_bad);
			string += new String(Character.toChars(0x1F60A));
			tv.setText(string);
			break;
		}		
		tv = (TextView) findViewById(R.id.summary1Text);
		tv.setText(getString(R.string.finish_identification_summary, correctCount));
		
		tv = (TextView) findViewById(R.id.summary2Text);
		// The second summary line shows only when there are 0 or 1 correct answers.
		tv.setVisibility(correctCount > 1?View.INVISIBLE:View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The answers stay as the test handed them in.
		outState.putBooleanArray("testResults", getIntent().getBooleanArrayExtra("testResults"));
	}
}
