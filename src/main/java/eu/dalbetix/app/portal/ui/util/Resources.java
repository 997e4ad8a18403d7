package eu.dalbetix.app.portal.ui.util;

import android.content.Context;

import eu.dalbetix.sdk.model.ITNews;

/**
 * Helper class to retrieve some app-specific resources for display.
 */
public class Resources {

    /**
     * Retrieves an icon resource for classified ad category.
     * @param context application context
     * @param category the classified ad category key
     * @return an icon resource for the given category if matched, {@code 0} if not.
     */
    public static int getAdCategoryIconResource(Context context, String category) {
        // The resource name is built from the raw key, so an ad category "x" needs a drawable
        // named "ic_ad_x"; getIdentifier returns 0 when no such drawable exists.
        return context.getResources().getIdentifier("ic_ad_" + category, "drawable",
                context.getPackageName());
    }

    /**
     * Retrieves a visual respresentation, i.e. a drawable resource, for a news type.
     * @param context    application context
     * @param type       the news type
     * @return an icon resource for the given news type if found,
     *         <code>0</code> otherwise
     */
    public static int getNewsIconResource(Context context, ITNews.Type type) {
        // Looks up "ic_news_" plus the type's toString(), so renaming an ITNews.Type constant or
        // changing its toString() breaks the match and yields 0.
        return context.getResources().getIdentifier("ic_news_" + type.toString(), "drawable",
                context.getPackageName());
    }

    /**
     * Retrieves a visual respresentation, i.e. a string resource, for a news type.
     * @param context    application context
     * @param type       the news type
     * @return a string respresentation for the given news type if found,
     *         the type name itself if not found.
     */
    public static String getNewsLabel(Context context, ITNews.Type type) {
        // Resolved by name at runtime, so a missing "news_type_" string does not fail the build
        // and is only detected here.
        int labelResource = context.getResources().getIdentifier(
                "news_type_" + type.toString(), "string", context.getPackageName());

        // getIdentifier returns 0 when nothing matches, so any positive id is a real string
        // resource.
        if (labelResource > 0) {
            return context.getString(labelResource);
        } else {
            // Falls back to the type name so the label is never empty for an unknown type.
            return type.toString();
        }
    }
}
