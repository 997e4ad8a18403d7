package eu.dalbetix.sdk.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;

import eu.dalbetix.sdk.internal.R;

/**
 * Builds map marker bitmaps.
 */
@SuppressWarnings({"unused", "WeakerAccess", "ConstantConditions", "SameParameterValue"})
public final class ITPMapUtils {
	private ITPMapUtils() {
	}

	/**
	 * Returns a simple bitmap with a tinted ITIntent marker, with optional text.<br>
	 *
	 * @param context       application context
	 * @param markerBgColor color for the marker background
	 * @param text          text to display over the marker (optional). If specified, the text is displayed in white over markerBgColor
	 * @return a bitmap with the ITIntent marker
	 */
	public static Bitmap getMarkerBitmap(final Context context, final int markerBgColor, final String text) {
		final Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_map_marker);
		// Tints the drawable returned here; the null assertion comes after this call.
		DrawableCompat.setTint(d, markerBgColor);

		assert d != null;
		final int widthPixels = d.getIntrinsicWidth();
		final int heightPixels = d.getIntrinsicHeight();

		final Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(mutableBitmap);
		d.setBounds(0, 0, widthPixels, heightPixels);
		d.draw(c);

		if (!TextUtils.isEmpty(text)) {
			final Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(markerBgColor);

			final int circleHMargin = (int) context.getResources().getDimension(R.dimen.itp_map_marker_bitmap_circle_hmargin);
			final int circleYMargin = (int) context.getResources().getDimension(R.dimen.itp_map_marker_bitmap_circle_vmargin);
			// The circle fills the marker width minus both side margins and is placed at the
			// vertical margin from the top.
			final int diameter = widthPixels - (circleHMargin * 2);
			final RectF rectF = new RectF(circleHMargin, circleYMargin, circleHMargin + diameter, circleYMargin + diameter);
			c.drawOval(rectF, p);

			final int textSize = (int) context.getResources().getDimension(R.dimen.itp_map_marker_bitmap_text);
			p.setTextSize(textSize);
			p.setColor(Color.WHITE);
			final float textWidth = p.measureText(text);
			// Text is centred horizontally, and its baseline sits at half the marker height.
			c.drawText(text, (widthPixels - textWidth) / 2, heightPixels / 2f, p);
		}

		return mutableBitmap;
	}

	/**
	 * Returns a simple bitmap with a tinted ITIntent marker, without text.<br>
	 *
	 * @param context       application context
	 * @param markerBgColor color for the marker background
	 * @return a bitmap with the ITIntent marker
	 */
	public static Bitmap getMarkerBitmap(final Context context, final int markerBgColor) {
		return getMarkerBitmap(context, markerBgColor, null);
	}

	/**
	 * Creates a pie marker to be used with map item markers. It displays a circle with a shadow, and a pie section
	 * starting at the top whose angle is {@code completedRatio} × 360 degrees, with a white label in the center.
	 *
	 * @param context         application context
	 * @param circleColor     color of the full circle (drawn with a black shadow)
	 * @param pieColor        color of the pie section
	 * @param completedRatio  portion of the circle covered by the pie (from 0 to 1)
	 * @param text            text to display in the center of the pie
	 * @param diameter        diameter of the circle
	 * @param shadowRadius    radius of the shadow; the bitmap is padded by this value in all directions
	 * @return a bitmap with a pie chart.
	 */
	public static Bitmap getPieMarkerBitmap(final Context context, final int circleColor, final int pieColor,
	                                        final float completedRatio, final String text, final int diameter, final int shadowRadius) {
		// The bitmap is padded by shadowRadius on each side; for example, diameter 40 and shadow 4
		// give a 48×48 bitmap.
		final int w = diameter + shadowRadius * 2;
		final int h = diameter + shadowRadius * 2;

		final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		// The oval is diameter wide, inside the shadow padding.
		final RectF oval = new RectF(shadowRadius, shadowRadius, shadowRadius + diameter, shadowRadius + diameter);

		//draws shadow and circle
		paint.setColor(circleColor);
		paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		canvas.drawOval(oval, paint);

		//draws the pie chart
		paint.setColor(pieColor);
		// Clears the shadow so the pie and the text are drawn without one.
		paint.setShadowLayer(0, 0, 0, 0);
		//draw an arc
		//if useCenter == true, then it draws a pie
		//if useCenter == false, then it only draws the arc
		canvas.drawArc(oval, -90, 360 * completedRatio, true, paint);

		//draws the label
		final int textSize = (int) context.getResources().getDimension(R.dimen.itp_map_marker_bitmap_text);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		final Rect textBounds = new Rect();
		// text must be non-null here, unlike getMarkerBitmap.
		paint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, (w - textBounds.width()) / 2, (h + textBounds.height()) / 2, paint);

		return result;
	}
}
