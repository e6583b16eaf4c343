/*
 * Carries a big-picture notification's bitmap beside the inherited title and summary fields.
 */
package app.notification.compat;

import android.graphics.Bitmap;

class BigPictureStyle extends NotificationStyle {
    Bitmap picture;
}
