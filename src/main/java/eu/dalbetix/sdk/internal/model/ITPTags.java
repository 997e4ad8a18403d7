package eu.dalbetix.sdk.internal.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITRetrofitUtils;
import eu.dalbetix.sdk.api.ITTagApi;
import eu.dalbetix.sdk.model.ITTag;
import eu.dalbetix.sdk.model.ITTagList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Package-level class which provides utility methods to handle {@link ITTag} objects.
 */
public final class ITPTags {
    private final static String PREF_FILE_NAME = "IntentTags.prefs";
    private final static String PREF_TAGS      = "tags";

    private static ITTagList sTags = null;

    private ITPTags() {}

    /**
     * Saves {@link ITTagList} elements to the local storage.
     *
     * @param context Current application context.
     * @param tagList Tag list to save.
     */
    public static void saveToLocalStorage(@NonNull Context context, @NonNull ITTagList tagList) {
        // The same Gson used for API calls serializes the tags, so the stored JSON matches the
        // server format.
        String jsonTags = toJson(tagList, ITRetrofitUtils.getGson());
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString(PREF_TAGS, jsonTags)
               .apply();
    }

    /**
     * Loads {@link ITTagList} from the local storage.
     *
     * @param context Current application context.
     *
     * @return The current tag list.
     */
    @NonNull public static ITTagList loadFromLocalStorage(@NonNull Context context) {
        String jsonTags = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString(PREF_TAGS, "");
        ITTagList tagList;
        if (TextUtils.isEmpty(jsonTags)) {
            tagList = new ITTagList();
        }
        else {
            JsonElement json = new Gson().fromJson(jsonTags, JsonElement.class);
            // Parsed with the API deserializer, so the stored JSON must keep the server's
            // category-array shape.
            tagList = new ITTagList.Deserializer().deserialize(json, ITTagList.class, null);
        }
        return tagList;
    }

    /**
     * Loads all tags from server and saves them to the local storage.
     *
     * @param context Current application context.
     */
    public static void loadFromServerAndSaveToLocalStorage(@NonNull final Context context) {
        new ITTagApi(context).loadAll(new ITApiCallback<ITTagList>() {
            @Override
            public void onSuccess(ITTagList result) {
                // The sTags cache, which a label read before this answer may have filled with
                // the empty stored list, is replaced as well.
                ITPTags.saveToLocalStorage(context, result);
                synchronized (ITPTags.class) {
                    sTags = result;
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // Nothing we can do about a failure so we just ignore it
            }
        });
    }

    @NonNull public static List<ITTag> getTagsFromCategory(@NonNull Context context, String category) {
        List<ITTag> categoryTags = new ArrayList<>();

        if (!TextUtils.isEmpty(category)) {
            // The cached list is loaded lazily on first use.
            List<ITTag> allTags = getTags(context).tags;
            for (ITTag tag : allTags) {
                if (TextUtils.equals(tag.category, category)) {
                    categoryTags.add(tag);
                }
            }
        }

        return categoryTags;
    }

    /**
     * Returns the label in the device language corresponding to a key in the loaded list, and the tag key if there is no corresponding tag.
     *
     * @param context Current application context.
     * @param key     Key to fetch label from.
     *
     * @return The label corresponding to a key in the loaded list, and the tag key if there is no corresponding tag.
     */
    @NonNull public static String getLabel(@NonNull Context context, String key) {
        String label = null;

        if (TextUtils.isEmpty(key)) {
            label = "";
        }
        else {
            ITTag tag = getTags(context).get(key);
            if (tag != null) {
                // Labels are looked up by the device language code, and the key is the fallback
                // when none is found.
                String lang = Locale.getDefault().getLanguage();
                label = tag.getLabel(lang);
            }

            if (TextUtils.isEmpty(label)) {
                label = key;
            }
        }

        return label;
    }

    /**
     * Returns the short label in the device language corresponding to a key in the loaded list, and the tag key if there is no corresponding tag.
     *
     * @param context Current application context.
     * @param key     Key to fetch label from.
     *
     * @return The short label corresponding to a key in the loaded list, and the tag key if there is no corresponding tag.
     */
    @NonNull public static String getShortLabel(@NonNull Context context, String key) {
        String label = null;

        if (TextUtils.isEmpty(key)) {
            label = "";
        }
        else {
            ITTag tag = getTags(context).get(key);
            if (tag != null) {
                String lang = Locale.getDefault().getLanguage();
                label = tag.getShortLabel(lang);
            }

            if (TextUtils.isEmpty(label)) {
                label = key;
            }
        }

        return label;
    }

    private static ITTagList getTags(@NonNull Context context) {
        // Double loading is guarded, but the cache is read outside the lock once it is set.
        synchronized (ITPTags.class) {
            if (sTags == null) {
                sTags = ITPTags.loadFromLocalStorage(context);
            }
        }
        return sTags;
    }

    private static String toJson(@NonNull ITTagList tagList, @NonNull Gson gson) {
        JsonArray json = new JsonArray();
        // We have to embed the tag list in a "fake" tag category.
        JsonObject fakeCategoryContainingAllTheTags = new JsonObject();
        JsonArray tagsArray = new JsonArray();
        for (ITTag tag : tagList.tags) {
            JsonObject jsonTag = (JsonObject) gson.toJsonTree(tag);
            // Label maps are written explicitly under the server's field names, replacing whatever
            // Gson produced.
            jsonTag.add("short_label", labelsToJson(tag.shortLabels));
            jsonTag.add("label", labelsToJson(tag.labels));
            tagsArray.add(jsonTag);
        }
        fakeCategoryContainingAllTheTags.add("tags", tagsArray);
        json.add(fakeCategoryContainingAllTheTags);
        return json.toString();
    }

    private static JsonObject labelsToJson(Map<String, String> labels) {
        JsonObject json = new JsonObject();
        // A null map throws here. Null values are written as JSON null.
        for (Map.Entry<String, String> entry : labels.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json;
    }

}
