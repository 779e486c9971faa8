/*
 * Shows one developmental activity from an ordered list as a single step of a test sequence: its
 * title, age range, help text, rotating images and two outcome buttons. Tapping an outcome button
 * plays an overlay animation on that button and saves the outcome through the database helper. A
 * performed outcome then opens a documentation screen, while a not-performed outcome moves
 * straight on. Moving on replaces this fragment with a new one for the next position, or shows the
 * finished screen at the end of the list, or pops the back stack when the growth flag is set. The
 * list, position, saved outcome and flag travel in the arguments bundle and are restored from the
 * same keys. An optional interactive test reports back through onActivityResult and joins the same
 * flow.
 */
package il.co.telvevan.mobile.android.childev;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.CustomView.RoundedImageView;
import il.co.telvevan.mobile.android.childev.DB.ActivityImageObj;
import il.co.telvevan.mobile.android.childev.DB.ActivityObj;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserActivityObj;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.DateUtil;
import il.co.telvevan.mobile.android.childev.util.HtmlUtil;
import il.co.telvevan.mobile.android.childev.util.ImageHelper;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TestFragment extends BaseFragment implements ViewSwitcher.ViewFactory {

	/**
	 * Index into the activity's images that the switcher is showing; the timer advances it and
	 * wraps it back to 0.
	 */
	private int currentImage;
	/**
	 * Created only when the activity has more than one image; onDestroyView cancels it.
	 */
	private Timer imageTimer;
	/**
	 * Non-null while an outcome overlay is on screen; both click handlers use it as a guard, and
	 * onStart clears it.
	 */
	private ImageView animationImage;

	/**
	 * Request codes that let onActivityResult tell the documentation result from the interactive
	 * test result.
	 */
	private static final int DOCUMENTATION_CODE = 1;
	private static final int INTERACTIVE_CODE = 2;

	/**
	 * Ordered activities being walked; activityPos is the index of the one this fragment shows.
	 */
	private LinkedList<ActivityObj> activities;
	private int activityPos;
	/**
	 * Stored outcome for the current user and this activity, or null while none exists yet.
	 */
	private UserActivityObj userActivity;
	/**
	 * When true, finishing this step pops the back stack instead of advancing to the next
	 * activity.
	 */
	private boolean fromGrowth;

	public TestFragment() {
		super(R.string.test_view_name);
	}

	@Override
	public View onCreateFragmentView(final LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
		Bundle args;
		// Saved state takes priority over the arguments, because onSaveInstanceState writes the
		// same four keys. Arguments built by nextNotPerformed carry neither fromGrowth nor
		// userActivity, so those read back as false and null.
		if (savedInstanceState != null) {
			args = savedInstanceState;
		} else {
			args = getArguments();
		}
		activities = (LinkedList<ActivityObj>) args.getSerializable("activities");
		activityPos = args.getInt("activityPos");
		userActivity = (UserActivityObj) args.getSerializable("userActivity");
		fromGrowth = args.getBoolean("fromGrowth");
		logEvent("שם פעילות", activities.get(activityPos).getTitle());
		View rootView = inflater.inflate(R.layout.fragment_test, container,
				false);

		final ActivityObj activity = activities.get(activityPos);
		
		// Looks up an existing outcome when none was passed in. The same lookup at the end of this
		// method runs again only if this one returned null.
		if (userActivity == null) {
			UserObj user = DataBaseHelper.getInstance().getCurrentUser();
			userActivity = DataBaseHelper.getInstance().getUserActivity(user, activity);
		}
		
		String[] categories = getResources().getStringArray(R.array.category_array);
		// The category value is used directly as an index, so it must fall inside category_array.
		setTitle(categories[activity.getCategory()]);

		TextView stepText = (TextView) rootView.findViewById(R.id.stepText);
		// The step is shown 1-based: position 0 in a list of 5 reads as step 1 of 5.
		stepText.setText(getResources().getString(R.string.test_step,
				activityPos + 1, activities.size()));

		TextView ageText = (TextView) rootView.findViewById(R.id.ageText);
		ageText.setText(getResources().getString(R.string.test_age, activity.getAgeGreen(), activity.getAgeRed()));
		
		TextView mainTitleText = (TextView) rootView
				.findViewById(R.id.mainTitleText);
		mainTitleText.setText(activity.getTitle());

		TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
		titleText.setText(activity.getTitle());

		TextView helpText = (TextView) rootView.findViewById(R.id.helpText);
		helpText.setText(HtmlUtil.fromHtml(activity.getHelp()));

		final FrameLayout frameNotPerformedLayout = (FrameLayout)rootView.findViewById(R.id.notPerformedButtonFrame);
		final FrameLayout framePerformedLayout = (FrameLayout)rootView.findViewById(R.id.performedButtonFrame);
		
		final Button performedButton = (Button) rootView
				.findViewById(R.id.performedButton);
		final Button notPerformedButton = (Button) rootView
				.findViewById(R.id.notPerformedButton);
		// Performed: reset the other button, play an overlay animation on this button's frame, and
		// only when the animation ends save the outcome and open documentation. While an outcome's
		// overlay stands, until onStart removes it, both buttons are ignored.
		performedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (animationImage != null)
					return;
				// Restores the other button's label and background, since onResume may have drawn
				// it as the saved outcome.
				notPerformedButton.setText(R.string.test_not_performed);
				notPerformedButton.setBackgroundResource(R.drawable.not_performed);
				animationImage = new ImageView(getActivity());
				animationImage.setImageDrawable(getResources().getDrawable(R.drawable.performed_animated));
				// The overlay takes the button's layout params so it covers the same area inside
				// the button's frame.
				animationImage.setLayoutParams(performedButton.getLayoutParams());
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_animation);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent(getActivity(),
								DocumentationActivity.class);
						// The save happens only once the animation ends. saveUserActivity also
						// stores its result in the field, so this local and the field refer to the
						// same object.
						UserActivityObj userActivity = saveUserActivity(true);
						intent.putExtra("userActivity", userActivity);
						intent.putExtra("activity", activity);
						// True only on the last position, for example a list of size 5 at position
						// 4.
						intent.putExtra("lastTest",
								activities.size() == activityPos + 1);
						// The result comes back to onActivityResult under DOCUMENTATION_CODE.
						startActivityForResult(intent, DOCUMENTATION_CODE);
						getActivity().overridePendingTransition(R.anim.documentation_enter, R.anim.nothing);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}});
				animationImage.setAnimation(animation);
				framePerformedLayout.addView(animationImage);

								
			}
		});

		notPerformedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (animationImage != null)
					return;
				performedButton.setText(R.string.test_performed);
				performedButton.setBackgroundResource(R.drawable.performed_bat);
				animationImage = new ImageView(getActivity());
				animationImage.setImageDrawable(getResources().getDrawable(R.drawable.not_performed_animated));
				animationImage.setLayoutParams(notPerformedButton.getLayoutParams());
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_animation);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Stores the outcome as not succeeded, then advances without opening
						// documentation.
						saveUserActivity(false);

						nextNotPerformed();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}});
				animationImage.setAnimation(animation);
				frameNotPerformedLayout.addView(animationImage);
			}
		});

		final List<ActivityImageObj> activityImages = DataBaseHelper
				.getInstance().getActivityImages(activity);
		final ImageSwitcher testImageSwitcher = (ImageSwitcher) rootView
				.findViewById(R.id.testImageSwitcher);
		testImageSwitcher.setFactory(this);
		// The default image stays in place when the activity has no images.
		testImageSwitcher.setImageDrawable(getResources().getDrawable(R.drawable.default_image_for_children));
		testImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.fade_in));
		testImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.fade_out));
		// Shows the image at currentImage first, which is 0 in a newly created fragment.
		if (!activityImages.isEmpty()) {
			String imageName = activityImages.get(currentImage).getUrl();
			// drop the four-character file extension to get the drawable name
			imageName = imageName.substring(0, imageName.length() - 4);
			// Resolves the trimmed name to a drawable in the app package; getIdentifier returns 0
			// when no such resource exists.
			int drawableId = getResources().getIdentifier(imageName,
					"drawable", getActivity().getPackageName());
			// The bitmap is decoded sampled down to the switcher's layout width and height.
			testImageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), ImageHelper.decodeSampledBitmapFromResource(getResources(), drawableId, testImageSwitcher.getLayoutParams().width, testImageSwitcher.getLayoutParams().height)));
			if (activityImages.size() > 1) {
				// Ticks every 1500 ms after an initial 1500 ms delay. Ticks run on the timer
				// thread, so each one posts its view work to the UI thread.
				imageTimer = new Timer();
				imageTimer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						FragmentActivity activity = getActivity();
						// After the fragment detaches, getActivity returns null and the tick is
						// skipped.
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// With 3 images, the index cycles 0, 1, 2, 0.
									currentImage++;
									if (currentImage >= activityImages.size()) {
										currentImage = 0;
									}
									String imageName = activityImages
											.get(currentImage).getUrl();
									imageName = imageName.substring(0,
											imageName.length() - 4);
									int drawableId = getResources()
											.getIdentifier(imageName,
													"drawable",
													getActivity()
															.getPackageName());
									testImageSwitcher.setImageDrawable(new BitmapDrawable(getResources(),
											ImageHelper.decodeSampledBitmapFromResource(getResources(), drawableId, testImageSwitcher.getLayoutParams().width, testImageSwitcher.getLayoutParams().height)));
								}
							});
						}
					}
				}, 1500, 1500);
			}
		}

		Button interactiveButton = (Button) rootView.findViewById(R.id.interactiveButton);
		final ImageView glowImage = (ImageView)rootView.findViewById(R.id.glowImage);
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_glow_anim);
		// Hides the glow while the button is pressed and brings it back on up, cancel or outside.
		// Returning false leaves the event to the button, so its click listener still fires.
		interactiveButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
			    if (action == MotionEvent.ACTION_DOWN) {
			    	glowImage.setVisibility(ImageView.GONE);
					glowImage.clearAnimation();
			    } else if (action == MotionEvent.ACTION_CANCEL ||
			    		   action == MotionEvent.ACTION_OUTSIDE ||
			    		   action == MotionEvent.ACTION_UP) {
			        glowImage.setVisibility(ImageView.VISIBLE);			    	
			        glowImage.setAnimation(animation);
			    }
				return false;
			}
		});

		// The interactive button and its glow appear only when the activity has an interactive
		// type.
		if (activity.getInteractiveType() == ActivityObj.InteractiveType.INTERACTIVE_NONE) {
			interactiveButton.setVisibility(Button.GONE);
			glowImage.setVisibility(ImageView.GONE);
		} else {
			interactiveButton.setVisibility(Button.VISIBLE);
			glowImage.setVisibility(ImageView.VISIBLE);			
	        glowImage.setAnimation(animation);
		}
		interactiveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				Intent intent = BaseInteractiveTestActivity.createTestIntent(getActivity(), activity, userActivity);
				// createTestIntent can return null, in which case nothing is started.
				if (intent != null) {
					startActivityForResult(intent, INTERACTIVE_CODE);
				}
			}
		});

		if (userActivity == null) {
			UserObj user = DataBaseHelper.getInstance().getCurrentUser();
			userActivity = DataBaseHelper.getInstance().getUserActivity(user, activity);
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Marks the button of the saved outcome with its animated drawable and an empty label.
		// Only one button is marked, chosen by isSucceeded.
		Button performedButton = (Button) getView().findViewById(R.id.performedButton);
		Button notPerformedButton = (Button) getView().findViewById(R.id.notPerformedButton);
		if (userActivity != null) {
			if (userActivity.isSucceeded()) {
				performedButton.setBackgroundResource(R.drawable.performed_animated);
				performedButton.setText("");
			} else {
				notPerformedButton.setBackgroundResource(R.drawable.not_performed_animated);
				notPerformedButton.setText("");
			}
		}
	}

	/**
	 * Handles a not-performed outcome. With the growth flag it pops back; otherwise it opens the
	 * next step or the finished screen, after an age check and a possible insertion of the user's
	 * previous activity.
	 */
	private void nextNotPerformed() {
		if (fromGrowth) {
			getMainActivity().popBackStack();
		} else {
			ActivityObj activity = activities.get(activityPos);
			UserObj user = DataBaseHelper.getInstance().getCurrentUser();
			// The child's age in months, from the user's date to now. At or past the activity's
			// red age, the specialist-referral flag is set on the main activity.
			int age = DateUtil.getMonthDiff(user.getDate(), new Date());
			if (age >= activity.getAgeRed()) {
				getMainActivity().setSpecialistRef(true);
			}
			LinkedList<ActivityObj> localActivities;
			ActivityObj prevActivity = DataBaseHelper.getInstance().getPreviousActivity(user, activity);
			// Inserts the previous activity right after the current one when it is not already in
			// the list, working on a clone so this fragment's list stays unchanged. For example,
			// [A, B] at position 0 with previous P becomes [A, P, B], and the next fragment shows
			// P.
			if (prevActivity != null && !activities.contains(prevActivity)) {
				localActivities = (LinkedList)activities.clone();
				localActivities.add(activityPos +1, prevActivity);
			} else {
				localActivities = activities;
			}
			// Advances when a next position exists; otherwise shows the finished screen.
			if (localActivities.size() > activityPos + 1) {
				Fragment fragment = new TestFragment();
				// These arguments leave out fromGrowth and userActivity, so the new fragment reads
				// false and looks up its own outcome.
				Bundle args = new Bundle();
				args.putSerializable("activities", localActivities);
				args.putInt("activityPos", activityPos + 1);
				fragment.setArguments(args);
				getMainActivity().setFragment(fragment);
			} else {
				getMainActivity().setFragment(
						new FinishedTestsFragment());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Removes the outcome overlay on return, for example from the documentation screen, so the
		// buttons respond again.
		if (animationImage != null) {
			((FrameLayout)animationImage.getParent()).removeView(animationImage);
			animationImage = null;
		}
	}
	
	@Override
	public View makeView() {
		ImageView view = new RoundedImageView(getActivity());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; any other result leaves the screen as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTERACTIVE_CODE) {
				UserObj user = DataBaseHelper.getInstance().getCurrentUser();
				// Reloads the outcome that the interactive test stored. If it succeeded,
				// documentation opens as with the performed button; otherwise the flow advances as
				// with a not-performed outcome.
				userActivity = DataBaseHelper.getInstance().getUserActivity(user, activities.get(activityPos));
				if (!userActivity.isSucceeded()) {
					nextNotPerformed();
				} else {
					Intent intent = new Intent(getActivity(),
							DocumentationActivity.class);
					intent.putExtra("userActivity", userActivity);
					intent.putExtra("activity", activities.get(activityPos));
					intent.putExtra("lastTest",
							activities.size() == activityPos + 1);
					startActivityForResult(intent, DOCUMENTATION_CODE);
					getActivity().overridePendingTransition(R.anim.documentation_enter, R.anim.nothing);
				}
			}
			// After documentation, pops back or advances. Unlike nextNotPerformed, this path
			// inserts no previous activity and passes fromGrowth on, which is false at this point.
			if (requestCode == DOCUMENTATION_CODE) {
				if (fromGrowth) {
					getMainActivity().popBackStack();
				} else {
					if (activities.size() > activityPos + 1) {
						Fragment fragment = new TestFragment();
						Bundle args = new Bundle();
						args.putSerializable("activities", activities);
						args.putInt("activityPos", activityPos + 1);
						args.putBoolean("fromGrowth", fromGrowth);
						fragment.setArguments(args);
						getMainActivity().setFragment(fragment);
					} else {
						getMainActivity().setFragment(
								new FinishedTestsFragment());
					}
				}
			}
		}
	}

	/**
	 * Creates a record for the current user, this activity and the current date when none is held,
	 * sets the outcome and writes it with createUserActivity. It returns the same object that the
	 * field holds.
	 */
	private UserActivityObj saveUserActivity(boolean performed) {
		logEvent((performed ? "ביצע" : "לא ביצע"), activities.get(activityPos)
				.getTitle());

		if (userActivity == null) {
			userActivity = new UserActivityObj();
			UserObj user = DataBaseHelper.getInstance().getCurrentUser();
			userActivity.setUserId(user.getRid());
			userActivity.setActivityId(activities.get(activityPos).getId());
			userActivity.setDate(new Date());
		}
		userActivity.setSucceeded(performed);
		DataBaseHelper.getInstance().createUserActivity(userActivity);

		return userActivity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("activities", activities);
		outState.putInt("activityPos", activityPos);
		outState.putSerializable("userActivity", userActivity);
		outState.putBoolean("fromGrowth", fromGrowth);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling the timer stops any further image ticks once the view is gone.
		if (imageTimer != null) {
			imageTimer.cancel();
			imageTimer = null;
		}
	}
}
