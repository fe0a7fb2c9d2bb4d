/*
 * Runs the app's launcher activity under Robolectric and records what it shows, for looking at by
 * hand rather than asserting. The host is settled after each step, so that started services,
 * loader threads and queued messages finish before anything is captured. show draws the activity's
 * window and, if one is showing, the latest dialog into one bitmap. draw measures, lays out and
 * paints a root view, then printTexts walks its tree. Measure must come before layout, and layout
 * before draw.
 */
package com.velvanex.triplens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity comes up through the
 * app's own Application class, and the texts on its screen are printed and the screen is written
 * to target/start.png. When it opens with a dialog, as a first run does with the EULA, its first
 * button is tapped as a user would, and the screen after it goes to target/start-2.png. Not part
 * of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Picture size in pixels; draw measures every root view against it.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Asks the package manager for the launcher activity, so the test follows whatever the
        // manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so it is on screen before
        // it is settled.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        host.settle();
        show(activity, "target/start.png");

        // Only the most recent dialog is checked; isShowing rules out one already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            System.out.println("Tapping " + button.getText());
            button.performClick();
            host.settle();
            show(activity, "target/start-2.png");
        }
    }

    private static void show(Activity activity, String picture) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        draw(activity.getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            // Shifts the dialog 20 px right and 80 px down, so it sits over the activity's screen
            // inside the same picture.
            canvas.translate(20, 80);
            draw(dialog.getWindow().getDecorView(), canvas, View.MeasureSpec.AT_MOST);
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture);
    }

    private static void draw(View root, Canvas canvas, int heightMode) {
        // The activity gets the full 480 px width and exactly 640 px of height; a dialog gets 440
        // px wide, which leaves 20 px on each side after the shift, and at most 640 px, so it
        // keeps its own height.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH - (heightMode == View.MeasureSpec.EXACTLY ? 0 : 40),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT - 160, heightMode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        root.draw(canvas);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
