/*
 * Media notification data, where mediaIconSet decides whether mediaIcon is used at all.
 */
package app.notification.compat;

import android.graphics.Bitmap;

class MediaStyle extends NotificationStyle {
    Bitmap mediaPicture;
    Bitmap mediaIcon;
    boolean mediaIconSet;
}
