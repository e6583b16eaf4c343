/*
 * Collects notification content through chained setters that each return this, and keeps it in
 * package-private fields that a build strategy reads directly. Some values go straight into the
 * wrapped Notification object (icon, time, flags), while others stay in fields until build. build
 * delegates to whatever strategy CompatFactory.impl holds, so the result depends on that shared
 * instance.
 */
package app.notification.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class NotificationBuilder {
    int number;
    NotificationStyle style;
    boolean showWhen;
    int progressMax;
    Context context;
    boolean progressIndeterminate;
    Notification notification;
    CharSequence title;
    CharSequence text;
    PendingIntent contentIntent;
    PendingIntent fullScreenIntent;
    Bitmap largeIcon;
    CharSequence contentInfo;
    int progress;
    CharSequence subText;
    int priority;
    RemoteViews contentView;
    /**
     * Starts empty, and nothing in this class adds to it.
     */
    ArrayList<NotificationAction> actions;

    public NotificationBuilder(Context context) {
        this.actions = new ArrayList<>();
        this.notification = new Notification();
        this.context = context;
        // The time defaults to the moment of construction, so a notification shown later than it
        // was built carries the earlier time unless setWhen overrides it.
        this.notification.when = System.currentTimeMillis();
        this.notification.audioStreamType = Notification.STREAM_DEFAULT;
        // Priority starts at the platform default and has no setter in this class.
        this.priority = Notification.PRIORITY_DEFAULT;
    }

    // Sets or clears the given bits in the notification flags
    private void setFlag(int flag, boolean enabled) {
        if (enabled) {
            // OR-ing sets only the given bits; for example, enabling FLAG_AUTO_CANCEL leaves any
            // other flag bits as they were.
            this.notification.flags |= flag;
            return;
        }
        // AND with the complement clears only the given bits; clearing a bit that was never set
        // leaves flags unchanged.
        this.notification.flags &= ~flag;
    }

    public NotificationBuilder setSmallIcon(int icon) {
        this.notification.icon = icon;
        return this;
    }

    public NotificationBuilder setWhen(long when) {
        this.notification.when = when;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent pendingIntent) {
        this.contentIntent = pendingIntent;
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap bitmap) {
        this.largeIcon = bitmap;
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        return this;
    }

    public Notification build() {
        // Each call builds from the current state, so the same builder can be built more than
        // once.
        return CompatFactory.impl.build(this);
    }

    public NotificationBuilder setContentText(CharSequence text) {
        this.text = text;
        return this;
    }
}
