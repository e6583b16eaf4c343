/*
 * Fills one platform Notification.Builder entirely in the constructor. Callers may then add action
 * buttons and an expanded style, and build produces the Notification. The builder field is the
 * only state and every method writes into it, so build must come last: anything added after it is
 * missing from the returned Notification. Style objects are created against builder and attach
 * themselves to it, so most of them need not be kept or returned.
 */
package app.notification.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

// Makes the Notification from NotificationBuilder's values with the platform's Notification.Builder
class NotificationCompatBuilder {
    private final Notification.Builder builder;

    NotificationCompatBuilder(Context context, Notification notification, CharSequence title, CharSequence text,
            CharSequence subText, RemoteViews contentView, int number, PendingIntent contentIntent,
            PendingIntent fullScreenIntent, Bitmap largeIcon, int progress, int progressMax,
            boolean progressIndeterminate, boolean showWhen, int priority, CharSequence contentInfo) {
        // The when time, the small icon and the auto-cancel flag are read back from an existing
        // Notification, and auto-cancel is true only if its flags contain FLAG_AUTO_CANCEL.
        // setProgress takes the maximum before the current value, and the full-screen intent is
        // passed without high priority.
        this.builder = new Notification.Builder(context)
                .setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subText)
                .setContentInfo(contentInfo)
                .setContent(contentView)
                .setNumber(number)
                .setContentIntent(contentIntent)
                .setFullScreenIntent(fullScreenIntent, false)
                .setLargeIcon(largeIcon)
                .setProgress(progressMax, progress, progressIndeterminate)
                .setShowWhen(showWhen)
                .setPriority(priority);
    }

    void addAction(int icon, CharSequence title, PendingIntent actionIntent) {
        builder.addAction(icon, title, actionIntent);
    }

    void applyStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText, CharSequence bigText) {
        // The platform style's constructor binds it to builder, so the text reaches the
        // Notification through builder even though the local is discarded.
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder)
                .setBigContentTitle(bigContentTitle).bigText(bigText);
        // summaryTextSet separates an unset summary from one deliberately set to null, so the
        // platform summary is touched only when the caller set it.
        if (summaryTextSet) {
            style.setSummaryText(summaryText);
        }
    }

    /**
     * Returns the style so that applyMediaStyle can add to it after the shared title, summary and
     * picture are applied.
     */
    Notification.BigPictureStyle applyStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText, Bitmap picture) {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder)
                .setBigContentTitle(bigContentTitle).bigPicture(picture);
        if (summaryTextSet) {
            style.setSummaryText(summaryText);
        }
        return style;
    }

    void applyMediaStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText,
            Bitmap mediaPicture, Bitmap mediaIcon, boolean mediaIconSet) {
        Notification.BigPictureStyle style = applyStyle(bigContentTitle, summaryTextSet, summaryText, mediaPicture);
        // Without the flag the big large icon is left untouched; with it, even a null mediaIcon is
        // passed on.
        if (mediaIconSet) {
            style.bigLargeIcon(mediaIcon);
        }
    }

    Notification build() {
        return builder.build();
    }
}
