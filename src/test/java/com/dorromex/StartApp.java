/*
 * Follows the app from its launcher activity through each activity it starts. When nothing new is
 * started within three seconds, the last screen reached is reported. Each pass of the loop takes
 * the queued start intent, loads the named class and builds that activity with the intent. The
 * final screen is then measured and laid out at 480 by 800 pixels and drawn into a bitmap, and the
 * NATIVE graphics mode on the class supplies the real drawing.
 */
package com.dorromex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorromex.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the stand-in servers run, the launcher activity comes up, the
 * splash routes on, and the screen it reaches is printed (its visible texts) and drawn to
 * target/screen.png. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // The servers are started before the splash is built, so they are already up when its
        // first screen starts.
        StandIn.start();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The loop stops in two cases: when no activity is started within the wait, or when
        // building the intent's class returns the same instance as before.
        while (true) {
            Activity current = screen;
            try {
                // The AssertionError that waitUntil throws on timeout is the normal exit here. It
                // means the app has settled on its current screen.
                Screens.waitUntil("the next screen", 3000,
                        () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            } catch (AssertionError settled) {
                break;
            }
            // getNextStartedActivity takes the intent off the queue, unlike peek. Without this,
            // the next pass would find the same intent again and never settle.
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) loadClass(next.getComponent().getClassName());
            // Building with the intent passes its extras on, so the new activity sees what the
            // previous screen sent it.
            screen = Robolectric.buildActivity(type, next).setup().get();
            if (screen == current)
                break;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // An unmeasured view tree has zero size and draws nothing, so measure and layout must run
        // before draw, both at the bitmap's 480 by 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target/ does not exist, the stream
        // throws a FileNotFoundException, which is an IOException.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE (INVISIBLE or GONE) is
     * skipped along with its whole subtree. Buttons and EditTexts are TextViews too, so their
     * non-empty texts are printed, each indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
