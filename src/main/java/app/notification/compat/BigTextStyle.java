/*
 * Carries the expanded text of a big-text notification, plus inherited title and summary.
 */
package app.notification.compat;

class BigTextStyle extends NotificationStyle {
    CharSequence bigText;
}
