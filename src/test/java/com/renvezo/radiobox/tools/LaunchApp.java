/*
 * Renders the main screen once with Robolectric's native graphics at a fixed 360×640 dp xhdpi
 * size, and always stops the server afterwards.
 */
package com.renvezo.radiobox.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvezo.radiobox.MainActivity;
import com.renvezo.radiobox.TestEnv;
import com.renvezo.radiobox.server.DirectoryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a unit test (its name does not match surefire's includes): starts the directory-server stand-in,
 * points the app at it, launches the launcher activity under Robolectric, lets the first load finish, prints the
 * visible texts and saves the screen as a PNG. Run: mvn -q test-compile exec:exec@run-app (or -Dtest=LaunchApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        DirectoryServer server = TestEnv.server();
        try {
            TestEnv.playbackService();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            TestEnv.runWork();
            // Twenty rounds of a 50 ms real sleep plus idling give the first load about a second
            // to post its results to the main looper before anything is read.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                TestEnv.idle();
            }
            View decor = controller.get().getWindow().getDecorView();
            // Measures and lays out again at the window's current size, so views filled in by the
            // load have bounds before their texts are printed and the window is drawn.
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getWidth(), decor.getHeight());
            printTexts(decor);

            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The output folder comes from the screens.dir system property and defaults to
            // target/screens; mkdirs creates it if needed.
            File out = new File(System.getProperty("screens.dir", "target/screens"), "main.png");
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screen " + decor.getWidth() + "x" + decor.getHeight() + " -> " + out.getAbsolutePath());
        } finally {
            // In finally, so the server stops even when the load, the layout or the file writing
            // throws.
            server.stop();
        }
    }

    /** The texts a user sees: every shown TextView with text, in layout order. */
    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole; children are visited depth first in child order.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
