/*
 * Drives SWavesAds inside a Robolectric activity and records both listeners' callbacks, in order,
 * in events. Ad loads complete only when the main looper is idled, so each test idles wherever it
 * expects a load to finish. A shown ad appears as the latest Dialog. InterstitialAd.setTestNoFill
 * makes loads fail, so the path with no ad can be tested.
 */
package com.drasano.emojipop.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SWavesAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SWavesAds ads = new SWavesAds();
    /**
     * Shared by both listeners, so their callbacks are checked in one combined order.
     */
    private final List<String> events = new ArrayList<>();

    private final SWavesAds.AdLoadListener loadListener = new SWavesAds.AdLoadListener() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailedToLoad() { events.add("failedToLoad"); }
        @Override public void onAdClosed() { events.add("closed"); }
    };

    private final SWavesAds.EventListener eventListener = new SWavesAds.EventListener() {
        @Override public void onOpen() { events.add("open"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onReward() { events.add("reward"); }
    };

    @After
    public void fill() {
        // Turns filling back on after each test so a no-fill setting does not carry over.
        InterstitialAd.setTestNoFill(false);
    }

    private static void idle() {
        // Runs the queued main-looper work, which is where ad load results are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initPreloadsShowShowsTheHeldAdAndADismissalReloads() {
        ads.init(activity);
        ads.setListener(eventListener);
        // init only starts the preload, so nothing is ready until the looper runs.
        assertFalse(ads.isMediationReady());
        idle();
        assertTrue(ads.isMediationReady());

        ads.show(loadListener);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        ad.dismiss();
        idle();
        // Dismissing reports "closed" to the load listener before "reward" to the event listener.
        // The reload that follows makes an ad ready again.
        assertEquals(Arrays.asList("closed", "reward"), events);
        assertTrue(ads.isMediationReady());
        // The latest dialog is still the dismissed one, so it must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAnAdShowLoadsOneAndShowsIt() {
        InterstitialAd.setTestNoFill(true);
        ads.init(activity);
        idle();
        assertFalse(ads.isMediationReady());

        // With no ad held, these direct calls show nothing: no dialog is created at all.
        ads.showAdmobAds();
        ads.showVideoAds(true);
        assertNull(ShadowDialog.getLatestDialog());

        ads.show(loadListener);
        idle();
        // show starts a load and reports its failure to the load listener.
        assertEquals(Arrays.asList("failedToLoad"), events);

        InterstitialAd.setTestNoFill(false);
        ads.show(loadListener);
        idle();
        // Once filling works again, show loads the ad and shows it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aShowWhileThePreloadIsPendingShowsThatOneAd() {
        ads.init(activity);
        ads.show(loadListener);
        idle();
        // The pending preload and the show must produce one dialog, not two.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anAdThatFailsToShowIsDropped() {
        ads.init(activity);
        idle();
        ads.showAdmobAds();
        ads.showAdmobAds();
        // Two direct showAdmobAds calls, with no idle between them, leave no ad ready.
        assertFalse(ads.isMediationReady());
    }

    @Test
    public void theBannerIsAddedGoneShownWhenLoadedAndRemovedWhenHidden() {
        FrameLayout container = new FrameLayout(activity);
        ads.init(activity);
        ads.showFbBannerAd(container);
        assertEquals(1, container.getChildCount());
        // The banner is added at once but stays GONE until its load completes.
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());

        idle();
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());

        ads.hideFbBannerAd(container);
        // Hiding removes the banner view from the container rather than only hiding it.
        assertEquals(0, container.getChildCount());
    }
}
