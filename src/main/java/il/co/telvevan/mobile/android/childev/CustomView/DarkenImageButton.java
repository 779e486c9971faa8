/*
 * Darkens an ImageButton's image while it is pressed and while it is disabled by giving its
 * drawable a LightingColorFilter, and clears the filter on release, cancel or an outside touch.
 */
package il.co.telvevan.mobile.android.childev.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class DarkenImageButton extends ImageButton {
    public DarkenImageButton(Context context) {
        super(context);
    }

    public DarkenImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DarkenImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean retValue;

        if (isEnabled() == false) {
            retValue = super.onTouchEvent(event);
        } else {
            // Uses the unmasked action, so a second finger's events, which carry pointer index
            // bits, match no case and leave the tint as it is.
            switch (event.getAction()) {
                // set color to dark gray when finger touched the button
                case MotionEvent.ACTION_DOWN:
                    // Multiplies each colour channel by 136/255 from Color.GRAY and adds nothing,
                    // so a channel of 200 becomes about 106.
                    getDrawable().setColorFilter(new LightingColorFilter(Color.GRAY, 0));
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // clear the filter to restore the original color
                    getDrawable().setColorFilter(null);
                    break;
                default:
                    break;
            }
            retValue = super.onTouchEvent(event);
        }
        return retValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Here the base call comes first and the filter second; the button needs an image set,
        // since the filter goes on getDrawable().
        super.setEnabled(enabled);
        if (enabled == true) {
            getDrawable().setColorFilter(null);
        } else {
            getDrawable().setColorFilter(new LightingColorFilter(Color.GRAY, 0));
        }
    }
}
