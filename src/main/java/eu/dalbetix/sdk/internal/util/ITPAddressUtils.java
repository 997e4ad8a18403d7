package eu.dalbetix.sdk.internal.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.model.ITAddress;
import eu.dalbetix.sdk.model.ITEquipment;
import eu.dalbetix.sdk.model.ITPart;
import eu.dalbetix.sdk.model.ITUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers that turn addresses, equipment and parts into display strings; the class is never
 * instantiated.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class ITPAddressUtils {
	// You can add the following flags to the "flags" parameter of formatAddress()
	public static final int FLAG_SHOW_CITY          = 1 << 0;   // 00000001
	public static final int FLAG_SHOW_COMPLEMENT    = 1 << 1;   // 00000010
	public static final int FLAG_SHOW_COUNTRY       = 1 << 2;   // 00000100
	public static final int FLAG_SHOW_POSTAL_CODE   = 1 << 3;   // 00001000
	public static final int FLAG_SHOW_STREET        = 1 << 4;   // 00010000
	public static final int FLAG_SHOW_STREET_NUMBER = 1 << 5;   // 00100000

	// Covers only the six field flags, so FLAG_SHOW_ALL alone yields a comma-separated single
	// line; add FLAG_MULTILINE to split lines.
	public static final int FLAG_SHOW_ALL           =
			FLAG_SHOW_CITY | FLAG_SHOW_COMPLEMENT | FLAG_SHOW_COUNTRY | FLAG_SHOW_POSTAL_CODE | FLAG_SHOW_STREET |
					FLAG_SHOW_STREET_NUMBER; // 00111111 (63)

	// Layout flag rather than a field flag; it only switches the separator between lines from ", "
	// to a newline.
	public static final int FLAG_MULTILINE          = 1 << 6;   // 01000000

	private ITPAddressUtils() {}

	/**
	 * Build the address string corresponding to field values in {@code address} and {@code flags}.
	 * For instance, you can configure which fields to add to the result with {@code flags}.
	 *
	 * @param address the address source
	 * @param flags   the flags to configure which fields to take from {@code address}
	 * @return a nicely formatted address
	 */
	public static String formatAddress(ITAddress address, final int flags) {
		final String result;
		if (address != null) {
			final ArrayList<String> addressLines = new ArrayList<>();
			// Lines are built in a fixed order: complement, street, city/postal line, country.
			// Each line joins its own parts with spaces.
			addressLines.add(getAddressLine(address, flags, FLAG_SHOW_COMPLEMENT));
			addressLines.add(getAddressLine(address, flags, FLAG_SHOW_STREET_NUMBER, FLAG_SHOW_STREET));
			// With a French default locale the postal code comes before the city ("75001 Paris");
			// otherwise the city comes first.
			if (TextUtils.equals(Locale.getDefault().getLanguage(), Locale.FRENCH.getLanguage())) {
				addressLines.add(getAddressLine(address, flags, FLAG_SHOW_POSTAL_CODE, FLAG_SHOW_CITY));
			} else {
				addressLines.add(getAddressLine(address, flags, FLAG_SHOW_CITY, FLAG_SHOW_POSTAL_CODE));
			}
			addressLines.add(getAddressLine(address, flags, FLAG_SHOW_COUNTRY));
			// Lines whose fields were all hidden or empty come back as "", and are dropped so no
			// empty line or doubled ", " appears in the output.
			while (addressLines.contains("")) {
				addressLines.remove("");
			}
			result = TextUtils.join(matchesFlag(flags, FLAG_MULTILINE) ? "\n" : ", ", addressLines);
		} else {
			// A null address gives an empty string, never null.
			result = "";
		}
		return result;
	}

	// Needs every bit of flag to be set, so passing a combined mask such as FLAG_SHOW_ALL checks
	// all of its bits together.
	private static boolean matchesFlag(final int flags, final int flag) {
		return (flags & flag) == flag;
	}

	@NonNull
	private static String getAddressLine(@NonNull final ITAddress address, final int flags, final int... subFlags) {
		final ArrayList<String> addressParts = new ArrayList<>();
		for (final int subFlag : subFlags) {
			if (shouldShowAddressComponent(address, flags, subFlag)) {
				final String addressPartValue = getAddressComponent(address, subFlag);
				if (!TextUtils.isEmpty(addressPartValue)) {
					addressParts.add(addressPartValue);
				}
			}
		}
		return TextUtils.join(" ", addressParts).trim();
	}

	// True only when the field is requested in flags and its value is non-empty.
	private static boolean shouldShowAddressComponent(@NonNull final ITAddress address, final int flags, final int addressComponent) {
		boolean result = matchesFlag(flags, addressComponent);
		if (result) {
			final String value = getAddressComponent(address, addressComponent);
			result = !TextUtils.isEmpty(value);
		}
		return result;
	}

	private static String getAddressComponent(@NonNull final ITAddress address, final int addressComponent) {
		final String result;
		switch (addressComponent) {
			case FLAG_SHOW_CITY:
				result = address.city;
				break;
			case FLAG_SHOW_COMPLEMENT:
				result = address.complement;
				break;
			case FLAG_SHOW_COUNTRY:
				result = address.country;
				break;
			case FLAG_SHOW_POSTAL_CODE:
				result = address.zip;
				break;
			case FLAG_SHOW_STREET:
				result = address.way;
				break;
			case FLAG_SHOW_STREET_NUMBER:
				result = address.num;
				break;
			default:
				// Unknown components return null, which callers treat as an empty value.
				result = null;
				break;
		}
		return result;
	}

	/**
	 * Returns a nicely formatted string with all the relevant information about an equipment.<br>
	 * For example, for a lift it could be something like this: <i>Lift 001A</i>.
	 *
	 * @param context   application context.
	 * @param equipment equipment to format.
	 * @return the formatted string.
	 */
	public static String formatEquipment(Context context, ITEquipment equipment) {
		final String result;
		if (equipment == null) {
			result = "";
		} else {
			final StringBuilder sb = new StringBuilder();
			if (equipment.type != null) {
				// Looks up a string resource named "equipment_" plus the lowercased type name;
				// getIdentifier returns 0 when there is none, and then only the label is shown.
				int equipNameId = context.getResources().getIdentifier("equipment_" + equipment.type.name().toLowerCase(), "string", context.getPackageName());
				if (equipNameId > 0) {
					sb.append(context.getString(equipNameId));
				}
			}
			if (!TextUtils.isEmpty(equipment.label)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(equipment.label);
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Returns a nicely formatted string with all the relevant information about a part.<br>
	 * For example, for a part it could look like this:<br>
	 * <i>123A, floor 5<br>
	 * John Doe, Jane Doe, Tommy Doe</i>
	 *
	 * @param context application context.
	 * @param part    part to format.
	 * @return the formatted string.
	 */
	public static String formatPart(final Context context, final ITPart part) {
		final String result;
		if (part == null) {
			result = "";
		} else {
			final StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(part.door)) {
				sb.append(part.door);
			}
			if (!TextUtils.isEmpty(part.floor)) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				// The floor value is shown through ITPTags.getLabel, not as its raw text.
				sb.append(ITPTags.getLabel(context, part.floor));
			}
			if (part.users != null && !part.users.isEmpty()) {
				if (sb.length() > 0) {
					// Users go on a separate line, below the door and floor line.
					sb.append('\n');
				}
				final List<String> users = new ArrayList<>();
				for (final ITUser user : part.users) {
					users.add(user.getFullName());
				}
				sb.append(TextUtils.join(", ", users));
			}
			result = sb.toString();
		}
		return result;
	}
}
