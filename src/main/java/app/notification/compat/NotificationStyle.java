/*
 * Shared style fields; summaryTextSet marks summaryText as given, even when it is null.
 */
package app.notification.compat;

abstract class NotificationStyle {
    CharSequence bigContentTitle;
    CharSequence summaryText;
    boolean summaryTextSet;
}
