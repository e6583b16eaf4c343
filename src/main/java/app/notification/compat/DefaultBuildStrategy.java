/*
 * Turns the state collected in a NotificationBuilder into a platform Notification by passing its
 * fields to a NotificationCompatBuilder, then adding each queued action and, if a style was set,
 * that style's fields, before building. Only three style kinds are recognised, and any other
 * NotificationStyle subtype is left off the result.
 */
package app.notification.compat;

import android.app.Notification;

class DefaultBuildStrategy implements NotificationBuildStrategy {
    @Override
    public Notification build(NotificationBuilder builder) {
        // The builder's base Notification, which already holds the icon, time, stream type and
        // flags set through NotificationBuilder, goes in alongside the fields that are kept
        // separately.
        NotificationCompatBuilder notificationCompatBuilder = new NotificationCompatBuilder(builder.context,
                builder.notification, builder.title, builder.text, builder.subText,
                builder.contentView, builder.number, builder.contentIntent, builder.fullScreenIntent,
                builder.largeIcon, builder.progress, builder.progressMax, builder.progressIndeterminate,
                builder.showWhen, builder.priority, builder.contentInfo);
        // Actions are added in the order they were queued; an empty list adds none.
        for (NotificationAction action : builder.actions) {
            notificationCompatBuilder.addAction(action.icon, action.title, action.actionIntent);
        }
        // The style is optional; when it is null the result carries only the plain content.
        if (builder.style != null) {
            if (builder.style instanceof BigTextStyle) {
                BigTextStyle bigTextStyle = (BigTextStyle) builder.style;
                notificationCompatBuilder.applyStyle(bigTextStyle.bigContentTitle, bigTextStyle.summaryTextSet,
                        bigTextStyle.summaryText, bigTextStyle.bigText);
            } else if (builder.style instanceof BigPictureStyle) {
                BigPictureStyle bigPictureStyle = (BigPictureStyle) builder.style;
                notificationCompatBuilder.applyStyle(bigPictureStyle.bigContentTitle, bigPictureStyle.summaryTextSet,
                        bigPictureStyle.summaryText, bigPictureStyle.picture);
            } else if (builder.style instanceof MediaStyle) {
                MediaStyle mediaStyle = (MediaStyle) builder.style;
                notificationCompatBuilder.applyMediaStyle(mediaStyle.bigContentTitle, mediaStyle.summaryTextSet,
                        mediaStyle.summaryText, mediaStyle.mediaPicture, mediaStyle.mediaIcon, mediaStyle.mediaIconSet);
            }
        }
        return notificationCompatBuilder.build();
    }
}
