package eu.dalbetix.sdk.internal.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import eu.dalbetix.sdk.model.ITSubscription;

/**
 * Package-level class which provides utility methods to handle {@link ITSubscription} objects.
 */
public final class ITPSubscription {

    private ITPSubscription() {}

    /**
     * Returns a label corresponding to a subscription category.
     *
     * @param context Current context.
     * @param subscription Current subscription.
     *
     * @return A label corresponding to a notification.
     */
    @NonNull public static CharSequence getLabel(@NonNull Context context, @NonNull ITSubscription subscription) {
        // The label resource is named "notification_<category>", and the category name is used
        // when it is missing.
        int textId = context.getResources().getIdentifier("notification_" + subscription.category.toString(), "string", context.getPackageName());
        return textId > 0 ? context.getResources().getText(textId) : subscription.category.toString();
    }

    /**
     * Whether we have subscribed to push notifications on the current device.
     *
     * @param subscription Current subscription.
     * @param context Current context.
     *
     * @return Whether we have subscribed to push notifications or not.
     */
    public static boolean hasSubscribedToPushNotificationsWithThisDevice(@NonNull Context context, @NonNull ITSubscription subscription) {
        if (subscription.push != null) {
            // The ID comes from the device's Instance ID. A token matches only when its deviceId
            // equals it.
            String deviceId = InstanceID.getInstance(context).getId();
            for (ITSubscription.PushToken token : subscription.push) {
                if (TextUtils.equals(token.deviceId, deviceId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
