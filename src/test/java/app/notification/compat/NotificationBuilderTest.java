/*
 * Robolectric test that builds through NotificationBuilder and checks that the when time, the
 * large icon and the auto-cancel flag reach the platform Notification.
 */
package app.notification.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    @Test
    public void builtNotificationCarriesWhenLargeIconAndAutoCancel() {
        NotificationBuilder builder = new NotificationBuilder(RuntimeEnvironment.getApplication())
                .setSmallIcon(android.R.drawable.ic_lock_lock).setWhen(123456789L)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).setAutoCancel(true);
        Notification notification = builder.build();
        assertEquals(123456789L, notification.when);
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // Rebuilding from the same builder after setAutoCancel(false) shows that the flag is
        // cleared, not just set once.
        assertEquals(0, builder.setAutoCancel(false).build().flags & Notification.FLAG_AUTO_CANCEL);
    }
}
