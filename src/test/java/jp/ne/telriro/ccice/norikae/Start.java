/*
 * Builds the launcher activity, makes it visible, drains the main looper, prints the texts of the
 * visible view tree and draws the decor view into a PNG file. Native graphics mode makes the
 * drawing produce real pixels, and visible() gives the decor view the laid-out size that the
 * bitmap takes.
 */
package jp.ne.telriro.ccice.norikae;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens the launcher activity (with App) under Robolectric, prints the
 * texts on the screen and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        NorikaeViewer viewer = Robolectric.buildActivity(NorikaeViewer.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = viewer.getWindow().getDecorView();
        System.out.println("title: " + viewer.getTitle());
        print(root, "");
        // The bitmap takes the root's laid-out size. A width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    static void print(View view, String indent) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses. A view with neither text nor hint
            // gives (null), which the next line drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (!shown.equals("(null)")) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + ": [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
