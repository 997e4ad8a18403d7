package eu.dalbetix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * A tag (unit, room, floor...): its key and its labels by language code
 */
public class ITTag {

    public String key;
    public String category;

    @SerializedName("label")
    public Map<String, String> labels = new HashMap<>();

    @SerializedName("short_label")
    public Map<String, String> shortLabels = new HashMap<>();

    /**
     * @param lang a language code
     * @return the label in this language, null if none
     */
    public String getLabel(String lang) {
        return labels.get(lang);
    }

    /**
     * @param lang a language code
     * @return the short label in this language, null if none
     */
    public String getShortLabel(String lang) {
        return shortLabels.get(lang);
    }
}
