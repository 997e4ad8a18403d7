package eu.dalbetix.app.portal.model;

/**
 * Base of the push notification payloads that are kept, as JSON written by Gson, until read.
 */
public abstract class Notification {

    /**
     * @return the id of the news or ad that the notification is about
     */
    public abstract String getId();
}
