/*
 * Counts down whole seconds on a TextView and draws a clockwise arc that grows as time runs out.
 * init reads the starting count from the view's own text. start runs a java.util.Timer that lowers
 * the count once a second and posts each new number to the UI thread. onDraw turns the seconds
 * left into the arc's sweep, reset stops the timer and restores the start, and a listener set with
 * setCompletion hears when the count is done.
 */
package il.co.telvevan.mobile.android.childev.CustomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.util.OnCompletionCommandListener;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownView extends TextView {
    private static final String TAG = CountdownView.class.getName();
    private Paint mPaint;
    private RectF mOval;

    private Timer mTimer;
    /**
     * mCounter is the starting count and mCurrent the seconds left; init overwrites both from the
     * text.
     */
    private int mCounter = 10;
    private int mCurrent = mCounter;
    private OnCompletionCommandListener mCompletion;

    public CountdownView(Context context) {
        super(context);
        init();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.BlueBg));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float scale = displayMetrics.density;
        // The stroke is 4 dp converted to pixels, e.g. 8 px at density 2.
        mPaint.setStrokeWidth(4.0f * scale);
        mPaint.setStyle(Paint.Style.STROKE);
        mOval = new RectF();

        // the initial text is the number of seconds to count down from
        mCounter = Integer.parseInt(getText().toString());
        mCurrent = mCounter;
    }

    public void setCompletion(OnCompletionCommandListener mCompletion) {
        this.mCompletion = mCompletion;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        // Insets the oval by half the stroke width, so the stroke, which is centred on the oval's
        // edge, stays inside the view.
        mOval.set(mPaint.getStrokeWidth() / 2, mPaint.getStrokeWidth() / 2, getWidth() - (mPaint.getStrokeWidth() / 2), getHeight() - (mPaint.getStrokeWidth() / 2));

        // With a count of 10 and 7 seconds left, 360 / 10 * 3 gives 108 degrees; the arc starts at
        // 270, the top, and sweeps clockwise.
        float sweepAngle = 360f / mCounter * (mCounter - mCurrent);
        Log.d(TAG, "sweepAngle:" + sweepAngle + " current:" + mCurrent);
        canvas.drawArc(mOval, 270, sweepAngle, false, mPaint);
    }

    public void start() {
        // Cancels any running timer so only one ticks at a time; mCurrent is not reset here, so
        // start resumes from the current value.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        // The first tick comes after one second and then one every second, on the timer's own
        // thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // From 10, ten ticks bring the count to 0, and the eleventh, one second after 0 is
                // shown, stops the timer and calls onCompletion on the timer thread, not the UI
                // thread.
                if (mCurrent <= 0) {
                    mTimer.cancel();
                    if (mCompletion != null) {
                        mCompletion.onCompletion(true);
                    }
                    mTimer = null;
                } else {
                    // setText must run on the UI thread, hence the post, and the view's context
                    // must be an Activity for this cast.
                    --mCurrent;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "current number: " + mCurrent);
                            setText(String.valueOf(mCurrent));
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Restores the starting count read in init and shows it.
        mCurrent = mCounter;
        setText(String.valueOf(mCurrent));
    }
}
