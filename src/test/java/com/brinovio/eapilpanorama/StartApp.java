/*
 * Launches the app's launcher under Robolectric with native graphics, reports what it shows and
 * saves a picture of it, as a single runnable test that asserts nothing. After the main looper has
 * run its queued work, the visible texts of the window and of any open dialog are printed. The
 * window's view tree is then drawn into a bitmap and written as a PNG.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): starts the cloud stand-in, launches the
 * application and its launcher under Robolectric, prints the texts on the screen and writes the
 * screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("== cloud stand-in at " + CloudServer.get().baseUrl());
        EPMainActivity activity = Robolectric.buildActivity(EPMainActivity.class).setup().get();
        // Runs the work posted to the main thread during setup, so texts and dialogs that appear
        // after launch are on screen before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }

    /**
     * Prints the text of every text view that shows on the screen.
     */
    private static void printTexts(View view) {
        // A view that is not shown, or has no visible part, is skipped along with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views print nothing, so no blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
