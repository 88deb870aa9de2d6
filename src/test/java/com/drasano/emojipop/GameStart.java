/*
 * GameStart is a Robolectric run on a 360x640 dp xhdpi screen that draws GameActivity with real
 * graphics. It prints every visible non-empty text and saves two screenshots. Before the second
 * shot it waits until the cross-sell rows have arrived and every one has an icon, then opens the
 * menu. It then draws frames while advancing the main looper's clock, because the window only
 * moves the rows' slide-in animation when it draws. draw sets the window's drawing time by
 * reflection, measures and lays out at the window size, and draws into a bitmap; print walks the
 * view tree.
 */
package com.drasano.emojipop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasano.swsidemenu.menuitem.XsellAppMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): GameActivity started by the host, beside the SWaves server of stubs/.
 * Prints what the screen shows and writes it to target/game-start.png, then the side menu opened
 * to target/game-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameStart {
    @Test
    public void start() throws Exception {
        GameActivity activity = Host.startGame().get();
        View screen = activity.getWindow().getDecorView();
        show(screen, "target/game-start.png");

        final ListView menuList = activity.findViewById(com.drasano.swsidemenu.R.id.menuListView);
        // setupSideMenu builds four rows itself, so more than 4 means at least one cross-sell app
        // has arrived.
        Host.waitFor(() -> menuList.getAdapter().getCount() > 4);
        activity.findViewById(R.id.menuTrigger).performClick();
        // Waits until every cross-sell row has its icon image, so the screenshot shows none blank.
        Host.waitFor(() -> {
            for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
                View item = (View) menuList.getAdapter().getItem(i);
                if (item instanceof XsellAppMenuItem
                        && ((ImageView) item.findViewById(com.drasano.swsidemenu.R.id.imageView)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // each row slides in (300 ms) on its first show: draw frames while the clock passes the slide-in
        for (int ms = 0; ms <= 400; ms += 50) {
            draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        show(screen, "target/game-menu.png");
    }

    private static void show(View screen, String png) throws Exception {
        Bitmap bitmap = draw(screen);
        System.out.println("---- " + png);
        print(screen);
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap draw(View screen) {
        // the window draws each frame at the clock's time, which is what moves the views' animations on
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // Measured and laid out at the window's own size with EXACTLY, so the view tree fills the
        // bitmap created below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void print(View view) {
        // isShown is false when the view or any of its ancestors is hidden, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Text views with empty text are not printed, but the walk still goes into their children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
