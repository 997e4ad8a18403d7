package eu.dalbetix.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * All the tags
 */
public class ITTagList {

    public List<ITTag> tags = new ArrayList<>();

    /**
     * @param key a tag key
     * @return the tag with this key, null if none
     */
    public ITTag get(String key) {
        for (ITTag tag : tags) {
            if (TextUtils.equals(tag.key, key)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Reads an array of categories, each with its "tags"; a tag without its own category takes
     * the "key" of the category holding it
     */
    public static class Deserializer implements JsonDeserializer<ITTagList> {

        @Override
        public ITTagList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            Gson gson = new Gson();
            ITTagList tagList = new ITTagList();
            for (JsonElement categoryElement : json.getAsJsonArray()) {
                JsonObject category = categoryElement.getAsJsonObject();
                JsonElement categoryKey = category.get("key");
                for (JsonElement tagElement : category.getAsJsonArray("tags")) {
                    ITTag tag = gson.fromJson(tagElement, ITTag.class);
                    if (tag.category == null && categoryKey != null) {
                        tag.category = categoryKey.getAsString();
                    }
                    tagList.tags.add(tag);
                }
            }
            return tagList;
        }
    }
}
