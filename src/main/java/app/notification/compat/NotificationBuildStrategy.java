/*
 * Turns the values gathered in a NotificationBuilder into a finished platform Notification.
 */
package app.notification.compat;

import android.app.Notification;

interface NotificationBuildStrategy {
    Notification build(NotificationBuilder builder);
}
