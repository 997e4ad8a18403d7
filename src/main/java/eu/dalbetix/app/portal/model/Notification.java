package eu.dalbetix.app.portal.model;

import com.google.gson.Gson;

/**
 * Base of the push notification payloads that are kept, as JSON written by Gson, until read.
 */
public abstract class Notification {

    /**
     * @return the id of the news or ad that the notification is about
     */
    public abstract String getId();

    /**
     * Notifications are equal when they are of the same class and stored as the same JSON.
     */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && new Gson().toJson(other).equals(new Gson().toJson(this));
    }

    @Override
    public int hashCode() {
        return new Gson().toJson(this).hashCode();
    }
}
