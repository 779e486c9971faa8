/*
 * Gives an ImageButton a pressed look by darkening its image while a finger is down and a faded
 * look while disabled. The filter is set on the image content through ImageView.setColorFilter, so
 * the background drawable keeps its colours.
 */
package il.co.telvevan.mobile.android.childev.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {

    public CustomImageButton(Context context) {
        super(context);

    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue;

        // Disabled buttons get no press tint; the base class handles the event.
        if (isEnabled() == false) {
            retValue = super.onTouchEvent(event);
        } else {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Set the ColorFilter and display
                    setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.MULTIPLY);
                    break;
                // A cancelled gesture, such as one a scrolling parent takes over, clears it too.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Removing ColorFilter and display
                    setColorFilter(null);
                    break;
                default:
                    break;
            }
            // Runs the base handler after tinting, so clicks still fire and its result is
            // returned.
            retValue = super.onTouchEvent(event);
        }
        return retValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling clears the filter, including a press tint; disabling replaces it with the faded
        // one, both before the base call.
        if (enabled == true) {
            setColorFilter(null);
        } else {
            setColorFilter(Color.argb(150, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
        }
        super.setEnabled(enabled);
    }
}
