package eu.dalbetix.sdk.internal.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Color helpers that work on Android packed ARGB ints.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public final class ITPColorUtils {
	private ITPColorUtils() {
	}

	/**
	 * Returns a new color that is darker or lighter than the input color, by subtracting {@code amount} × 255
	 * from each RGB channel. The alpha is kept.
	 *
	 * @param color  the input color
	 * @param amount positive value (between 0 and 1) will darken the color, a negative value will lighten it
	 * @return the darkened or lightened color
	 */
	public static int darken(final int color, final double amount) {
		// Each channel is clamped to 0..255 before rounding. For example, red 200 with amount 0.5
		// gives 200 - 127.5 = 72.5, which rounds to 73.
		final int r = (int) Math.round(Math.min(255, Math.max(0, Color.red(color) - 255 * amount)));
		final int g = (int) Math.round(Math.min(255, Math.max(0, Color.green(color) - 255 * amount)));
		final int b = (int) Math.round(Math.min(255, Math.max(0, Color.blue(color) - 255 * amount)));
		final int a = Color.alpha(color);
		return Color.argb(a, r, g, b);
	}

	/**
	 * Changes the alpha (opacity) of a color.
	 *
	 * @param color the color to fade
	 * @param alpha the alpha (between 0 and 1)
	 * @return the same color but with a different alpha value
	 */
	public static int fade(final int color, final double alpha) {
		final int r = Color.red(color);
		final int g = Color.green(color);
		final int b = Color.blue(color);
		// Truncates the value, so alpha 0.5 gives 127; alpha outside 0..1 is not clamped here.
		return Color.argb((int) (255 * alpha), r, g, b);
	}

	/**
	 * Same as darken() but with a negated 'amount' value
	 *
	 * @see #darken(int, double)
	 */
	public static int lighten(int color, double amount) {
		return darken(color, -amount);
	}

	/**
	 * Returns an approximate distance between two colors (squared distance in RGB space)
	 *
	 * @param c1 first color
	 * @param c2 second color
	 * @return a non-negative value corresponding to the distance between the two colors
	 */
	public static double getDistance(int c1, int c2) {
		// Squared distance, so it only makes sense for comparing; black to white gives 3 × 255² =
		// 195075.
		return Math.pow(Color.red(c1) - Color.red(c2), 2) + Math.pow(Color.green(c1) - Color.green(c2), 2) +
				Math.pow(Color.blue(c1) - Color.blue(c2), 2);
	}

	// Returns the entry of colors farthest from color; if colors is null or empty, color itself is
	// returned. On ties the first entry wins.
	public static int getMostDifferentColor(int color, int... colors) {
		int result = color;
		double largestDistance;
		if (colors == null || colors.length == 0) {
			largestDistance = -1;
		} else {
			largestDistance = -1;
			for (final int otherColor : colors) {
				final double distance = getDistance(color, otherColor);
				if (distance > largestDistance) {
					largestDistance = distance;
					result = otherColor;
				}
			}
		}
		return result;
	}

	/**
	 * Returns a array of colors corresponding to similar colors, with varying (lighter and darker) intensity.
	 *
	 * @param color       seed color
	 * @param numShades   number of shades to get
	 * @param maxColorHue maximum hue variation (between 0 and 1, where 0 = no variation, and 1 = black/white)
	 * @return an array of colors corresponding to similar colors, with varying (lighter and darker) intensity.
	 */
	public static int[] getShades(final int color, final int numShades, double maxColorHue) {
		final List<Integer> colors = new ArrayList<>();

		// An odd count gives the extra shade to the dark side; 5 gives 3 darker and 2 lighter. The
		// result always has numShades + 1 entries, because the seed color is included.
		final int lighterColors = numShades / 2;
		final int darkerColors = numShades - lighterColors;
		final double darkenRate = maxColorHue / darkerColors;
		// With numShades below 2 this divides by zero, but the loop that would use the infinite
		// rate then runs zero times.
		final double lightenRate = maxColorHue / lighterColors;

		for (int i = 0; i < darkerColors; i++) {
			// The output goes from the lightly darkened shade to the darkest, then the seed, then
			// lighter shades of increasing lightness.
			colors.add(darken(color, (i + 1) * darkenRate));
		}

		colors.add(color);

		for (int i = 0; i < lighterColors; i++) {
			colors.add(lighten(color, (i + 1) * lightenRate));
		}

		final int[] result = new int[colors.size()];
		for (int i = 0; i < colors.size(); i++) {
			result[i] = colors.get(i);
		}
		return result;
	}

	public static final int SORT_CLOSE_FIRST     = 0;
	public static final int SORT_DIFFERENT_FIRST = 1;

	/**
	 * Sort the input array of colors
	 * @param refColor seed color
	 * @param colors input colors
	 * @param sortType either {@link #SORT_CLOSE_FIRST} or {@link #SORT_DIFFERENT_FIRST}
	 * @return the sorted {@code colors} array
	 */
	public static int[] sort(final int refColor, final int[] colors, final int sortType) {
		// Keyed by color, so duplicate colors collapse and the result can be shorter than the
		// input.
		final Map<Integer, Double> distances = new ConcurrentHashMap<>();
		//populate the map
		for (final int color : colors) {
			final double distance = getDistance(refColor, color);
			distances.put(color, distance);
		}
		//convert to arraylist
		final ArrayList<Map.Entry<Integer, Double>> distanceList = new ArrayList<>(distances.entrySet());
		//sort the list
		Collections.sort(distanceList, new Comparator<Map.Entry<Integer, Double>>() {
			@Override
			public int compare(Map.Entry<Integer, Double> l, Map.Entry<Integer, Double> r) {
				// Any sortType other than SORT_CLOSE_FIRST sorts farthest first.
				return sortType == SORT_CLOSE_FIRST ? l.getValue().compareTo(r.getValue()) : r.getValue().compareTo(l.getValue());
			}
		});
		// convert back to array
		final int[] sortedColors = new int[distanceList.size()];
		int i = 0;
		for (final Map.Entry<Integer, Double> colorDistanceEntry : distanceList) {
			sortedColors[i++] = colorDistanceEntry.getKey();
		}

		return sortedColors;
	}
}
