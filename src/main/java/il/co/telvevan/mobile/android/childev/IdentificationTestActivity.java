package il.co.telvevan.mobile.android.childev;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

/**
 * Asks three times which of two pictures shows the named thing, then shows the results in
 * IdentificationFinishTestActivity.
 */
public class IdentificationTestActivity extends BaseInteractiveTestActivity {
	// For each question: the text, the asked picture and the other picture.
	private static final int[] QUESTIONS = { R.string.identification_test_cow,
			R.string.identification_test_dog, R.string.identification_test_train };
	private static final int[] ASKED_IMAGES = { R.drawable.zihuy_cow, R.drawable.zihuy_dog,
			R.drawable.zihuy_train };
	private static final int[] OTHER_IMAGES = { R.drawable.zihuy_cat, R.drawable.zihuy_ball,
			R.drawable.zihuy_dog };

	private boolean[] mTestResults;
	private int mQuestion;

	public IdentificationTestActivity() {
		super(R.string.identification_test_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identification_test);

		UserObj user = DataBaseHelper.getInstance().getCurrentUser();
		TextView testText = (TextView) findViewById(R.id.testText);
		String testString;
		if (user.getGender() == UserObj.Gender.MALE) {
			testString = getString(R.string.identification_test_male);
		} else {
			testString = getString(R.string.identification_test_female);
		}
		testText.setText(Html.fromHtml(testString));
	}

	/**
	 * Each time the screen becomes visible the test starts again from the first question.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mTestResults = new boolean[QUESTIONS.length];
		mQuestion = 0;
		showQuestion();
	}

	/**
	 * The asked picture is on the left for even questions and on the right for odd ones.
	 */
	private void showQuestion() {
		((TextView) findViewById(R.id.questionText)).setText(QUESTIONS[mQuestion]);
		boolean askedLeft = mQuestion % 2 == 0;
		((ImageButton) findViewById(R.id.leftImageButton)).setImageResource(
				askedLeft ? ASKED_IMAGES[mQuestion] : OTHER_IMAGES[mQuestion]);
		((ImageButton) findViewById(R.id.rightImageButton)).setImageResource(
				askedLeft ? OTHER_IMAGES[mQuestion] : ASKED_IMAGES[mQuestion]);
	}

	public void buttonClick(View button) {
		boolean askedLeft = mQuestion % 2 == 0;
		boolean leftChosen = button.getId() == R.id.leftImageButton;
		mTestResults[mQuestion] = leftChosen == askedLeft;
		logEvent("תשובה", String.valueOf(mTestResults[mQuestion]));

		++mQuestion;
		if (mQuestion < QUESTIONS.length) {
			showQuestion();
		} else {
			Intent intent = new Intent(this, IdentificationFinishTestActivity.class);
			intent.putExtra("userActivity", mUserActivity);
			intent.putExtra("activity", mActivity);
			intent.putExtra("testResults", mTestResults);
			startActivityForResult(intent, 0);
		}
	}
}
