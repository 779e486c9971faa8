/*
 * A top bar inflated from a layout holding a title and two image buttons, whose title and images
 * can come from XML attributes. The right button logs an event, hides the soft keyboard and pops
 * the fragment back stack, or finishes a plain Activity. The left button opens the drawer, but
 * only when the host is MainActivity. The title is written to its view at each attach and by
 * setTitle.
 */
package il.co.telvevan.mobile.android.childev.CustomView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.BaseFragment;
import il.co.telvevan.mobile.android.childev.MainActivity;

public class TopBarView extends RelativeLayout {

    private String title;
    private Drawable rightImageSrc;
    private Drawable leftImageSrc;

    /**
     * Without attributes the title stays null and both buttons keep the images from the layout.
     */
    public TopBarView(Context context) {
        super(context);
        init(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styled = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.il_co_telvevan_mobile_android_childev_customview_TopBarView, 0, 0);
        title = styled.getString(R.styleable.il_co_telvevan_mobile_android_childev_customview_TopBarView_titleText);
        rightImageSrc = styled.getDrawable(R.styleable.il_co_telvevan_mobile_android_childev_customview_TopBarView_rightImageSrc);
        leftImageSrc = styled.getDrawable(R.styleable.il_co_telvevan_mobile_android_childev_customview_TopBarView_leftImageSrc);
        styled.recycle();

        // After the attributes, so that init sets their images.
        init(context);
    }

    private void init(final Context context) {
        View v = View.inflate(context, R.layout.top_bar_view, this);
        // The right button acts as the back button.
        final ImageButton backButton = (ImageButton) v.findViewById(R.id.rightBarButton);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a FragmentActivity, the event goes to the top BaseFragment's logEvent with
                // a fixed label. The keyboard is then hidden using this button's window token so
                // it does not stay over the next screen, and the top back stack entry is popped.
                // Any other context must be an Activity, which is finished.
                if (context instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) context;
                    BaseFragment.getTopBaseFragment(activity).logEvent("\u05d7\u05d6\u05d5\u05e8");

                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    activity.getSupportFragmentManager().popBackStack();
                } else {
                    ((Activity) context).finish();
                }
            }
        });

        final ImageButton menuButton = (ImageButton) v.findViewById(R.id.leftBarButton);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other host ignores taps on the left button.
                if (context instanceof MainActivity) {
                    FragmentActivity activity = (FragmentActivity) context;
                    BaseFragment.getTopBaseFragment(activity).logEvent("\u05ea\u05e4\u05e8\u05d9\u05d8");

                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.openDrawer(v);
                }
            }
        });

        // Attribute images replace the layout's images; the left button is made visible only when
        // an image is given, and otherwise it keeps its visibility from the layout.
        if (rightImageSrc != null) {
            ImageButton imageButton = (ImageButton) findViewById(R.id.rightBarButton);
            imageButton.setImageDrawable(rightImageSrc);
        }

        if (leftImageSrc != null) {
            ImageButton imageButton = (ImageButton) findViewById(R.id.leftBarButton);
            imageButton.setImageDrawable(leftImageSrc);
            imageButton.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The title is reapplied on every attach, so a title from XML shows once the view is in a
        // window.
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Updates the view at once, unlike the constructor, which waits for attach.
     */
    public void setTitle(String title) {
        this.title = title;
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);
    }

    /**
     * Looked up by id on each call; these are the same views the click listeners were set on.
     */
    public ImageButton getRightBarButton() {
        return (ImageButton) findViewById(R.id.rightBarButton);
    }

    public ImageButton getLeftBarButton() {
        return (ImageButton) findViewById(R.id.leftBarButton);
    }
}
