/*
 * Holds one notification action button: its icon resource, its title and the intent it fires.
 */
package app.notification.compat;

import android.app.PendingIntent;

class NotificationAction {
    int icon;
    CharSequence title;
    PendingIntent actionIntent;
}
