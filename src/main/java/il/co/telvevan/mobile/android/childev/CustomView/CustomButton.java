/*
 * Gives a Button a pressed look by darkening its background while a finger is down, and a faded
 * look while disabled, by setting a colour filter on the background drawable.
 */
package il.co.telvevan.mobile.android.childev.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue;

        // A disabled button gets no press tint and goes straight to the base handling.
        if (isEnabled() == false) {
            retValue = super.onTouchEvent(event);
        } else {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Set the ColorFilter and display
                    getBackground().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.MULTIPLY);
                    break;
                // A cancelled gesture, such as one a scrolling parent takes over, clears it too.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Removing ColorFilter and display
                    getBackground().setColorFilter(null);
                    break;
                default:
                    break;
            }
            // The base handler still runs after the tint, so clicks and the returned consumption
            // flag work as on a plain Button.
            retValue = super.onTouchEvent(event);
        }
        return retValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The filter is changed before the base call; enabling clears it, which also removes any
        // press tint still applied.
        if (enabled == true) {
            getBackground().setColorFilter(null);
        } else {
            getBackground().setColorFilter(Color.argb(150, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
        }
        super.setEnabled(enabled);
    }
}
