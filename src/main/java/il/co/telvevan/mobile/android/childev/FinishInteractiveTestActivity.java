/*
 * Plays back a recorded video whose path arrives as the outputFile extra, or from saved state
 * after recreation. Before and after playback, a thumbnail, a play button and a side menu are
 * shown. Pressing play starts the video, hides the thumbnail and the button, and slides the menu
 * 90 pixels right before hiding it. When the video completes, the completion listener shows them
 * again and slides the menu back in from the same offset.
 */
package il.co.telvevan.mobile.android.childev;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;

public class FinishInteractiveTestActivity extends BaseFinishTestActivity {
	
	private final static String TAG = FinishInteractiveTestActivity.class.getName();

    public FinishInteractiveTestActivity() {
        super("סיום פעילות אינטראקטיבי");
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_finish_interactive_test);

		Bundle args;
		if (savedInstanceState != null)
			args = savedInstanceState;
		else
			args = getIntent().getExtras();

		mOutputFile = args.getString("outputFile");


		mVideoView = (VideoView) findViewById(R.id.videoView);
		mSideMenuLayout = findViewById(R.id.sideMenuLayout);


		MediaController mc = new MediaController(this);
		mVideoView.setMediaController(mc);
		mVideoView.setVideoPath(mOutputFile);

		// The listener runs only after playback ends, by which time mThumbnailImage below has been
		// assigned.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
								// The menu is made visible before its animation starts, or the
								// slide back in wouldn't be seen; the end callback sets the same
								// state again.
								mSideMenuLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.playButton).setVisibility(View.VISIBLE);
				mThumbnailImage.setVisibility(View.VISIBLE);
				// Deltas are in pixels relative to the menu's laid-out position: it starts 90 to
				// the right and ends at 0, over 500 ms.
				TranslateAnimation animation = new TranslateAnimation(
						90, 0,
						0, 0);
				animation.setDuration(500);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mSideMenuLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				mSideMenuLayout.startAnimation(animation);


			}
		});

		mThumbnailImage = (ImageView) findViewById(R.id.thumbnailImage);
		// MINI_KIND asks for a small thumbnail made from the video file itself.
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mOutputFile, MediaStore.Images.Thumbnails.MINI_KIND);
		mThumbnailImage.setImageBitmap(thumb);


	}

	/**
	 * Starts playback and slides the side menu out of view.
	 *
	 * @param view - clicked view
	 */
	public void buttonPlayClick(final View view) {
		mVideoView.start();
		view.setVisibility(View.GONE);
		mThumbnailImage.setVisibility(View.GONE);
		// The mirror of the completion slide, from 0 to 90 pixels right, after which the menu is
		// set to GONE so it no longer takes space or touches.
		TranslateAnimation animation = new TranslateAnimation(
				0, 90,
				0, 0);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSideMenuLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mSideMenuLayout.startAnimation(animation);

        logEvent("נגן", mActivity.getTitle());
	}

    private VideoView mVideoView;
    private ImageView mThumbnailImage;
}
