// Stand-in for Google Analytics' HitBuilders: builds the map of an event hit.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders of hits for {@link Tracker#send(Map)}.
 */
public class HitBuilders {

    /**
     * Builds an event hit: category, action, label and value.
     */
    public static class EventBuilder {
        private final Map<String, String> mHit = new LinkedHashMap<>();

        /**
         * Starts an event hit.
         */
        public EventBuilder() {
            mHit.put("type", "event");
        }

        /**
         * Sets the event category.
         */
        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        /**
         * Sets the event action.
         */
        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        /**
         * Sets the event label.
         */
        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        /**
         * Sets the event value.
         */
        public EventBuilder setValue(long value) {
            mHit.put("value", String.valueOf(value));
            return this;
        }

        /**
         * Returns the hit's fields.
         */
        public Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }
    }
}
