/*
 * Draws the picture clipped to a rounded rectangle the size of the view. The path is rebuilt from
 * the current width and height on each draw, before the ImageView paints, so a resize needs no
 * extra handling.
 */
package il.co.telvevan.mobile.android.childev.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {
	private static final float RADIUS_DP = 12f;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dp radius becomes pixels for this screen, e.g. 12 at a density of 2 gives a 24-pixel
		// corner.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
