/*
 * A two-state switch built from an inflated layout holding an on label, an off label and a thumb
 * image. The thumb's left margin inside this RelativeLayout places it, from margin when off to
 * maxX when on. A tap on the switch flips the state, while dragging the thumb moves it and
 * cross-fades the labels, and releasing it snaps it to the nearer end. Both paths end in
 * changeSwitch, which animates to the end position and then commits the margin, and the listener
 * is told of each change.
 */
package il.co.telvevan.mobile.android.childev.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;

public class SwitchButton extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    private TextView switchOnText;
    private TextView switchOffText;
    private ImageView switchThumbImage;
    private String onText;
    private String offText;
    /**
     * Read from the defaultState attribute; setChecked only stores it, so the thumb and labels
     * follow at the next attach or toggle.
     */
    private boolean checked;

    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Distance from the finger's screen x to the thumb's left margin at ACTION_DOWN, so the thumb
     * keeps its grab point while dragged.
     */
    private int xDelta = 0;
    /**
     * The thumb's left offset in the off position, also used as the gap on the right; it stays 0
     * until the first layout.
     */
    private int margin;
    /**
     * Left margin of the on position; with a width of 200, a thumb of 80 and a margin of 10 it is
     * 200 - 80 - 10 = 110.
     */
    private int maxX = 0;
    /**
     * True from the first ACTION_MOVE until the thumb is released; onClick ignores taps while it
     * is set.
     */
    private boolean moved = false;

    /**
     * Without attributes the labels stay empty and the state stays off unless the setters run
     * before attaching.
     */
    public SwitchButton(Context context) {
        super(context);

        init(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styled = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.il_co_telvevan_mobile_android_childev_customview_SwitchButton, 0, 0);
        onText = styled.getString(R.styleable.il_co_telvevan_mobile_android_childev_customview_SwitchButton_onText);
        offText = styled.getString(R.styleable.il_co_telvevan_mobile_android_childev_customview_SwitchButton_offText);
        checked = styled.getBoolean(R.styleable.il_co_telvevan_mobile_android_childev_customview_SwitchButton_defaultState, false);
        // Returns the TypedArray once all three values have been read.
        styled.recycle();

        init(context);
    }

    private void init(Context context) {
        // The layout must hold views with these three ids; they are inflated as children of this
        // view.
        View.inflate(context, R.layout.switch_button, this);
        switchOnText = (TextView) findViewById(R.id.switchOnText);
        switchOffText = (TextView) findViewById(R.id.switchOffText);
        switchThumbImage = (ImageView) findViewById(R.id.switchThumbImage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The labels are set at attach, so setOnText and setOffText take effect only if they are
        // called before the view is attached.
        switchOnText.setText(onText);
        switchOffText.setText(offText);

        // Positions need a finished layout, because getLeft and getWidth return 0 before one.
        switchThumbImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // initial values
                margin = switchThumbImage.getLeft();
                maxX = SwitchButton.this.getWidth() - switchThumbImage.getWidth() - margin;

                // When on, the listener stays until a layout gives a non-zero maxX, then moves the
                // thumb to the on end and removes itself; when off, it removes itself after its
                // first call.
                if (checked) {
                    if (maxX != 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchThumbImage
                                .getLayoutParams();
                        layoutParams.leftMargin = maxX;
                        switchThumbImage.setLayoutParams(layoutParams);

                        // removeOnGlobalLayoutListener exists only from API 16, so older versions
                        // use the older name.
                        if (Build.VERSION.SDK_INT < 16) {
                            switchThumbImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            switchThumbImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT < 16) {
                        switchThumbImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        switchThumbImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        // Starts with only the active label visible: alpha 255 for that label and 0 for the other.
        if (checked) {
            switchOnText.setTextColor(switchOnText.getTextColors().withAlpha(255));

            switchOffText.setTextColor(switchOnText.getTextColors().withAlpha(0));
        } else {
            switchOnText.setTextColor(switchOnText.getTextColors().withAlpha(0));

            switchOffText.setTextColor(switchOnText.getTextColors().withAlpha(255));
        }

        // Taps on the switch go to onClick, and touches on the thumb go to onTouch.
        this.setOnClickListener(this);
        switchThumbImage.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Toggles, animates the thumb to the new end, then tells the listener.
        if (moved == false) {
            checked = !checked;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchThumbImage
                    .getLayoutParams();

            changeSwitch(layoutParams);

            if (onCheckedChangeListener != null)
                onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOnText(String onText) {
        this.onText = onText;
    }

    public void setOffText(String offText) {
        this.offText = offText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchThumbImage
                .getLayoutParams();
        // Screen x is used because the thumb moves under the finger; a coordinate local to the
        // thumb would shift with it.
        final int rawX = (int) event.getRawX();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                xDelta = rawX - layoutParams.leftMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                int moveX = rawX - xDelta;

                // Clamps the left margin to the range margin to maxX, so the thumb stays inside
                // the track.
                if (moveX <= margin)
                    moveX = margin;

                if (moveX >= maxX)
                    moveX = maxX;

                layoutParams.leftMargin = moveX;

                // With margin 10, maxX 110 and moveX 60, this gives 50 / 100 = 0.5, so alpha 128
                // for both labels.
                float percent = (moveX - margin) / (float) (maxX - margin);
                switchOnText.setTextColor(switchOnText.getTextColors().withAlpha(Math.round(255 * percent)));
                switchOffText.setTextColor(switchOnText.getTextColors().withAlpha(Math.round(255 * (1 - percent))));

                switchThumbImage.setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                // Snaps to the nearer end: with margin 10 and maxX 110 the midpoint is 60, so 61
                // turns on and 60 turns off. The listener fires only on a real change, before the
                // animation starts. A tap on the thumb with no move keeps the state, because the
                // margin still sits at an end.
                boolean prevChecked = checked;
                checked = layoutParams.leftMargin > (maxX + margin) / 2f;

                if (onCheckedChangeListener != null && prevChecked != checked)
                    onCheckedChangeListener.onCheckedChanged(this, checked);

                // No break follows, so control falls into default, which only breaks.
                changeSwitch(layoutParams);

            default:
                break;
        }
        // Returning true consumes every thumb event, so those events do not reach the switch's
        // onClick.
        return true;
    }

    /**
     * Animates to the chosen end over 300 ms. leftMargin is set to that end at the close of this
     * method, so the translation starts from where the thumb stood and ends at no offset.
     */
    private void changeSwitch(final RelativeLayout.LayoutParams layoutParams) {
        TranslateAnimation translateAnimation;

        if (checked == false) {
            translateAnimation = new TranslateAnimation(layoutParams.leftMargin - margin, 0, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(layoutParams.leftMargin - maxX, 0, 0, 0);
        }
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);

        // Both labels go to full alpha, so the AlphaAnimations below alone decide what shows.
        switchOnText.setTextColor(switchOnText.getTextColors().withAlpha(255));
        switchOffText.setTextColor(switchOnText.getTextColors().withAlpha(255));
        switchThumbImage.startAnimation(translateAnimation);

        // Each label's alpha starts at its share of the current position and ends at 1 or 0. For
        // example, turning on with margin 10, maxX 110 and leftMargin 85 slides the thumb from -25
        // to 0, while the on label goes from 0.75 to 1 and the off label from 0.25 to 0.
        AlphaAnimation onTextAnimation = new AlphaAnimation((float) (layoutParams.leftMargin - margin) / (maxX - margin),
                checked == true ? 1 : 0);
        onTextAnimation.setDuration(300);
        onTextAnimation.setFillAfter(true);
        switchOnText.startAnimation(onTextAnimation);

        AlphaAnimation offTextAnimation = new AlphaAnimation(1 - (float) (layoutParams.leftMargin - margin) / (maxX - margin),
                checked == false ? 1 : 0);
        offTextAnimation.setDuration(300);
        offTextAnimation.setFillAfter(true);
        switchOffText.startAnimation(offTextAnimation);

        layoutParams.leftMargin = checked ? maxX : margin;
        switchThumbImage.setLayoutParams(layoutParams);
    }

    /**
     * Called with the switch and its new state after a tap, or after a drag that changes the
     * state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }
}
