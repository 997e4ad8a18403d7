/*
 * Holds the notifications of one category in the order added, without duplicates as judged by
 * equals, and remembers whether the last add changed it.
 */
package eu.dalbetix.app.portal.model;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroup {

    private List<Notification> mNotifications = new ArrayList<>();
    private boolean mHasChanged = false;

    /**
     * Adds a notification not held yet; the result, kept by hasChanged(), tells whether it was added.
     */
    public boolean add(Notification notification) {
        mHasChanged = !mNotifications.contains(notification) && mNotifications.add(notification);
        return mHasChanged;
    }

    public boolean hasChanged() {
        return mHasChanged;
    }

    /**
     * Gives the ids in the same order as the notifications; NotificationHelper puts this list on
     * the launch intent.
     */
    public ArrayList<String> getIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Notification n : mNotifications) {
            ids.add(n.getId());
        }
        return ids;
    }

    public List<Notification> getNotifications() {
        return mNotifications;
    }
}
