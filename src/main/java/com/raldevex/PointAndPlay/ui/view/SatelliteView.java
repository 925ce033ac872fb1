package com.raldevex.PointAndPlay.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.raldevex.atarspacekit.model.MarkerVisibilityState;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;
import com.raldevex.atarspacekit.util.MathUtils;
import com.raldevex.atarspacekit.view.ATARMarkerView;

/**
 * Represents satellite target view.
 */
public class SatelliteView extends ATARMarkerView {

	/**
	 * Satellite information.
	 */
	private final TargetInfo satelliteInfo;

	/**
	 * Gesture detector helps to detect tapping on the marker.
	 */
	private final GestureDetector gestureDetector;

	/**
	 * Bitmap of the satellite image.
	 */
	private final Bitmap bitmapNotTargeted;
	/**
	 * Bitmap drawn while the satellite is targeted.
	 */
	private final Bitmap bitmapTargeted;

	/**
	 * Used to draw all elements on the {@link #onDraw(Canvas)}.
	 */
	private final Paint m_paint = new Paint();

	/**
	 * The rectangle in which text bounds are located.
	 */
	private final Rect m_textBounds = new Rect();

	/**
	 * Measured once from the identifier in the constructor and not updated later.
	 */
	private int m_textHeight;
	private int m_textWidth;

	/**
	 * This constructor is invoked when the view is created programmatically.
	 *
	 * @param context	 		Context of the application.
	 * @param satelliteInfo		Information about the satellite target.
	 * @param isTargeted		Whether the satellite is initially targeted.
	 * @param marker			Marker image when not targeted.
	 * @param markerTargeted	Marker image when targeted.
	 */
	public SatelliteView(Context context, TargetInfo satelliteInfo, boolean isTargeted, BitmapDrawable marker, BitmapDrawable markerTargeted) {
		super(context);
		this.satelliteInfo = satelliteInfo;
		gestureDetector = new GestureDetector(context, new MyOnGestureListener());
		bitmapNotTargeted = marker.getBitmap();
		bitmapTargeted = markerTargeted.getBitmap();

		// Text size scales with density. For example, density 2 gives 320 / 13 ≈ 24.6 px.
		m_paint.setTextSize((getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT) / 13);
		// Must follow setTextSize because the bounds depend on it. The identifier must be
		// non-null.
		calculateTextDimensions(satelliteInfo.getIdentifier());
		setTargeted(isTargeted);
	}

	/**
	 * Calculate bounds of the text (height and width).
	 *
	 * @param text text that should be measured.
	 */
	private void calculateTextDimensions(final String text) {
		m_paint.getTextBounds(text, 0, text.length(), m_textBounds);
		m_textHeight = m_textBounds.height();
		m_textWidth = Math.round(m_paint.measureText(text));
	}

	/**
	 * Reused across draws to avoid allocating in onDraw.
	 */
	private final Rect rect = new Rect();

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int halfToleranceFrameWidth = getToleranceFrameWidth() / 2;
		final int halfToleranceFrameHeight = getToleranceFrameHeight() / 2;

		final int x = (int) getScreenPoint()[0];
		final int y = (int) getScreenPoint()[1];

		canvas.save();

		// Everything below rotates around the marker point until restore.
		canvas.rotate(getAtarRotation(), x, y);

		m_paint.setColor(Color.TRANSPARENT);
		m_paint.setStyle(Paint.Style.FILL);
		canvas.drawPaint(m_paint);

		if(isTargeted()) {
			m_paint.setStrokeWidth(6);
			m_paint.setColor(getCrosshairColor());
			m_paint.setStyle(Paint.Style.STROKE);
			// Crosshair lines extend 10000 px beyond the canvas so they still reach its edges when
			// rotated. They stop at the tolerance frame.
			canvas.drawLine(-10000, y, x - halfToleranceFrameWidth, y, m_paint);
			canvas.drawLine(x + halfToleranceFrameWidth, y, canvas.getWidth() + 10000, y, m_paint);
			canvas.drawLine(x, -10000, x, y - halfToleranceFrameHeight, m_paint);
			canvas.drawLine(x, y + halfToleranceFrameHeight, x, canvas.getHeight() + 10000, m_paint);
		}

		if (getToleranceFrameWidth() > 0 || halfToleranceFrameHeight > 0) {
			int color;
			if (getMarkerVisibility() == MarkerVisibilityState.FULLY_VISIBLE) {
				// The frame uses the correct colour only when the marker is fully visible.
				color = getCorrectToleranceFrameColor();
			} else {
				color = getIncorrectToleranceFrameColor();
			}

			rect.left = x - halfToleranceFrameWidth;
			// The extra pixel on right and bottom sets the frame edge. For example, x 100 with
			// width 40 spans 80 to 121.
			rect.right = x + halfToleranceFrameWidth + 1;
			rect.top = y - halfToleranceFrameHeight;
			rect.bottom = y + halfToleranceFrameHeight + 1;

			m_paint.setStrokeWidth(6);
			m_paint.setPathEffect(null);
			m_paint.setColor(color);
			m_paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, m_paint);
		}

		Bitmap bitmap = isTargeted() ? bitmapTargeted : bitmapNotTargeted;

		// Centres text plus a 4 px gap plus the bitmap on y. With text 20 and bitmap 60, the
		// baseline is 42 px above y and the bitmap top 30 px above y.
		int horizontalMarkerSize = m_textHeight + 4 + bitmap.getHeight();
		int textStartPointX = x - m_textWidth / 2;
		int textStartPointY = y - horizontalMarkerSize / 2;

		m_paint.setColor(Color.WHITE);
		m_paint.setStyle(Paint.Style.FILL);

		canvas.drawText(satelliteInfo.getIdentifier(), textStartPointX, textStartPointY, m_paint);

		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, m_paint);


		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The tap is consumed only when the detector handles it.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Represents on gesture listener for current view.
	 */
	private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the gesture so single taps are reported.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			final int x = (int) getScreenPoint()[0];
			final int y = (int) getScreenPoint()[1];
			final int halfToleranceFrameWidth = getToleranceFrameWidth() / 2;
			final int halfToleranceFrameHeight = getToleranceFrameHeight() / 2;
			// The hit test uses the unrotated frame around the screen point. A tap inside it
			// toggles the targeted state.
			if (MathUtils.inRange(e.getX(), x - halfToleranceFrameWidth, x + halfToleranceFrameWidth) &&
					MathUtils.inRange(e.getY(), y - halfToleranceFrameHeight, y + halfToleranceFrameHeight)) {
				boolean isTargeted = !isTargeted();
				setTargeted(isTargeted);
				return true;
			}
			return false;
		}
	}
}
