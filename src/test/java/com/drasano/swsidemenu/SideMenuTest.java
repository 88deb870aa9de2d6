/*
 * Robolectric tests that put a SideMenu on a bare activity, drive it by clicks and check what its
 * list shows and which intents its items start. JUnit makes a new instance for each test method,
 * so each test gets a new activity and listener log from the field initializers. attach() must run
 * before anything that looks up the menu's list by id. The xsell tests load JSON and a PNG from a
 * local TestServer and poll with Host.waitFor until the loaded content appears.
 */
package com.drasano.swsidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasano.emojipop.Host;
import com.drasano.emojipop.TestServer;
import com.drasano.swsidemenu.menuitem.BaseMenuItem;
import com.drasano.swsidemenu.menuitem.HeaderMenuItem;
import com.drasano.swsidemenu.menuitem.MenuItem;
import com.drasano.swsidemenu.menuitem.UrlMenuItem;
import com.drasano.swsidemenu.menuitem.XsellAppMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    /**
     * setup() takes the activity through create and resume and makes it visible, so views added to
     * it can report isShown() as true.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextView trigger = new TextView(activity);
    /**
     * Listener callbacks are logged in the order they fire, so one assertion checks both which
     * listeners ran and in what order.
     */
    private final List<String> calls = new ArrayList<>();
    private SideMenu menu;

    /**
     * The trigger is placed in the activity's content before the menu is built. The tests then
     * find the menu's list by id in the activity, so the menu's views end up in this activity's
     * hierarchy.
     */
    private SideMenu attach() {
        FrameLayout content = new FrameLayout(activity);
        content.addView(trigger);
        activity.setContentView(content);
        menu = new SideMenu(activity);
        menu.setTrigger(trigger);
        return menu;
    }

    private ListAdapter adapter() {
        return ((ListView) activity.findViewById(R.id.menuListView)).getAdapter();
    }

    /**
     * Takes the next intent off the shadow activity's queue and gives null when none is left, so
     * each click is checked against the intent it started.
     */
    private Intent opened() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void itsTriggerOpensAndClosesTheMenuAndTellsTheListeners() {
        attach();
        menu.setOnOpenListener(() -> calls.add("open"));
        menu.setOnCloseListener(() -> calls.add("close"));
        View list = activity.findViewById(R.id.menuListView);
        // The menu starts closed: its list is in the layout but not shown, and the meta text
        // already holds the version.
        assertFalse(list.isShown());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.metaText)).getText().toString());

        trigger.performClick();
        assertTrue(list.isShown());
        trigger.performClick();
        assertFalse(list.isShown());
        // Two clicks toggle the menu open and then closed, calling each listener once with open
        // first.
        assertEquals(List.of("open", "close"), calls);
    }

    @Test
    public void itemsShowInOrderAndSlideInOnTheirFirstShowOnly() {
        attach();
        MenuItem a = new HeaderMenuItem(activity, "A");
        MenuItem b = new BaseMenuItem(activity, "B", 0);
        MenuItem c = new BaseMenuItem(activity, "C", 0);
        menu.addItem(a);
        menu.addItem(b);
        // Inserting at index 0 puts c ahead of a and b, so the order becomes c, a, b.
        menu.addItem(0, c);
        menu.refresh();

        assertEquals(3, adapter().getCount());
        assertEquals(List.of(c, a, b), List.of(adapter().getItem(0), adapter().getItem(1), adapter().getItem(2)));
        // An index past the end gives null rather than throwing.
        assertNull(adapter().getItem(3));
        assertEquals(2, menu.indexOf(b));
        assertEquals(-1, menu.indexOf(new BaseMenuItem(activity, "D", 0)));

        // The adapter returns the item view itself as the row. The first getView sets a slide-in
        // animation and clears the item's first-load flag.
        assertEquals(c, adapter().getView(0, null, null));
        assertNotNull(c.getAnimation());
        assertFalse(c.isFirstLoad());
        // With the animation cleared and the flag already false, a second getView sets no new
        // animation.
        c.clearAnimation();
        adapter().getView(0, null, null);
        assertNull(c.getAnimation());
    }

    @Test
    public void aUrlItemOpensItsLinkAndAFacebookPageTriesTheFacebookAppFirst() {
        new UrlMenuItem(activity, "Site", 0, "https://example.com/quiz").performClick();
        assertEquals(Uri.parse("https://example.com/quiz"), opened().getData());

        new UrlMenuItem(activity, "Like", 0, "https://www.facebook.com/emojipop").performClick();
        assertEquals(Uri.parse("fb://page/emojipop"), opened().getData());

        // without the Facebook app the page opens in the browser
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/emojipop"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, resolveInfo("com.example.browser"));
        new UrlMenuItem(activity, "Like", 0, "https://www.facebook.com/emojipop").performClick();
        assertEquals(browse.getData(), opened().getData());
    }

    /**
     * Builds a minimal ResolveInfo naming a package and an activity, which is enough for the
     * shadow package manager to resolve an intent to it.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void xsellAppsWithStatusOneAreAddedAndOpenTheirAppDeeplinkOrLink() throws Exception {
        TestServer server = new TestServer();
        // There are four entries. The status 0 entry must be dropped, leaving three in the given
        // order. Their deeplinks are a package name, a URI and none.
        server.bodies.put("/apps.json", ("[{\"name\": \"Installed\", \"url\": \"https://example.com/a\", \"deeplink\": \"com.example.a\", \"status\": 1},"
                + " {\"name\": \"Retired\", \"url\": \"https://example.com/r\", \"status\": 0},"
                + " {\"name\": \"Deeplinked\", \"url\": \"https://example.com/b\", \"deeplink\": \"quizapp://open\", \"status\": 1},"
                + " {\"name\": \"Linked\", \"url\": \"https://example.com/c\", \"status\": 1}]").getBytes());
        // Registers a launcher activity for com.example.a so that a launch intent for that package
        // resolves.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.a");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo("com.example.a"));

        attach().loadXsellApps(server.url("/apps.json"));
        ListView list = activity.findViewById(R.id.menuListView);
        // The list fills only after the load completes, so the test polls until it holds three
        // rows.
        Host.waitFor(() -> list.getCount() == 3);
        assertEquals(3, list.getCount());

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            labels.add(((TextView) ((View) adapter().getItem(i)).findViewById(R.id.textLabel)).getText().toString());
        }
        assertEquals(List.of("Installed", "Deeplinked", "Linked"), labels);

        ((View) adapter().getItem(0)).performClick();
        // A deeplink that names a package with a launcher activity opens that app.
        assertEquals("com.example.a", opened().getComponent().getPackageName());
        ((View) adapter().getItem(1)).performClick();
        assertEquals(Uri.parse("quizapp://open"), opened().getData());
        ((View) adapter().getItem(2)).performClick();
        // With no deeplink, the item opens its url.
        assertEquals(Uri.parse("https://example.com/c"), opened().getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anXsellIconIsShownWithRoundedCorners() throws Exception {
        // The icon is a solid red 100x100 PNG, so any transparent pixel in the shown icon comes
        // from the rounding.
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        TestServer server = new TestServer();
        server.bodies.put("/icon.png", png.toByteArray());

        XsellAppMenuItem item = new XsellAppMenuItem(activity, "App", server.url("/icon.png"), "https://example.com", "");
        final ImageView icon = item.findViewById(R.id.imageView);
        Host.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // After rounding, the corner pixel (0, 0) is fully transparent, while the centre (50, 50)
        // stays opaque red.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
