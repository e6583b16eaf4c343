/*
 * Starts the app from the launcher intent of its package, waits for that activity to finish, then
 * builds MainActivity from the intent it started. It prints every TextView of the main screen's
 * view tree and writes the rendered decor view to target/main-screen.png. NATIVE graphics mode
 * makes Robolectric draw real pixels, so the PNG shows the screen. The final checks cover the
 * state with no lock saved: both times read "--:--", the set button is visible and the cancel
 * button is gone.
 */
package com.calbebex.childlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The app's start, as the README runs it: the launcher, the splash, then the main screen, printed and saved
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherFadesInAndOpensMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calbebex.childlock");
        // The activity class comes from the launch intent's component, so the test follows
        // whichever activity the manifest marks as launcher.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // SplashRunnable opens MainActivity, then finishes the splash
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            // Up to 100 sleeps of 100 ms each, about 10 s in all, each followed by draining the
            // main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.isFinishing());
        // The intent the splash passed to startActivity, recorded by its shadow.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen of " + main.getString(R.string.app_name) + ":");
        print(screen);
        // The bitmap takes the size the decor view received in layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
        // Fresh preferences hold no lock times, so both time fields show the placeholder.
        assertEquals("--:--", main.startTimeText.getText().toString());
        assertEquals("--:--", main.stopTimeText.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainSetButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainCancelButton).getVisibility());
    }

    private static void print(View view) {
        // Walks the tree depth first. Only TextView leaves are printed, with Button and EditText
        // among them as subclasses, while other leaves and the groups themselves print nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\" "
                    + (view.isShown() ? "visible" : "hidden") + (view.isEnabled() ? "" : ", disabled"));
        }
    }
}
