/*
 * Sets a notification builder's foreground-service behavior to immediate display and returns the
 * same builder for chaining.
 */
package app.location;

import android.app.Notification;

public abstract class NotificationHelper {
    public static Notification.Builder applyForegroundBehavior(Notification.Builder b) {
        return b.setForegroundServiceBehavior(1);
    }
}
