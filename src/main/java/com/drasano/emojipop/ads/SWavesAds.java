/*
 * Wraps two ad sources: AdMob full-screen interstitials, and a Facebook banner that is placed in a
 * caller's container. init must run first, because it stores the activity, builds both AdMob
 * callbacks and starts an interstitial preload. The interstitial flow shares googleAd,
 * shouldShowGoogleAds and isLoadingGoogleAd. show() either displays the held ad or marks a display
 * as pending. The load callback then stores the ad and shows it only when a display is pending.
 * Each dismissal reports to both listeners, clears the state and preloads the next ad.
 */
package com.drasano.emojipop.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SWavesAds {
    private static final String TAG = "SWavesAds";
    /**
     * These codes are read from Message.arg1 by the handler built in init, and each maps to one
     * EventListener method.
     */
    private static final int MESSAGE_OPEN = 1;
    private static final int MESSAGE_CLOSE = 2;
    private static final int MESSAGE_REWARD = 3;
    private static SWavesAds instance;
    private static boolean debug = false;

    private Handler msgHandler;
    private EventListener listener;

    private InterstitialAd googleAd;
    private InterstitialAdLoadCallback interstitialAdLoadCallback;
    private FullScreenContentCallback fullScreenContentCallback;
    private AdRequest adRequest;
    /**
     * Only show() sets this, and dismissal clears it, so it decides whether a freshly loaded ad is
     * displayed right away or only kept.
     */
    private boolean shouldShowGoogleAds = false;
    /**
     * Set before each load and cleared by both load callbacks, so repeated show() calls during a
     * pending load start no second request.
     */
    private boolean isLoadingGoogleAd = false;

    // Facebook Ads
    private AdView fbBannerAdView;
    /**
     * Set by show() and cleared by clearAdLoadListener; it receives the close callback, and load
     * failures only while a show() is waiting.
     */
    private AdLoadListener adLoadListener = null;

    private Context context;
    private Activity activity;

    /**
     * setupAdmobListener must run before prepareAdMob, otherwise the load would be handed a
     * callback field that is still null.
     */
    public void init(final Activity activity) {
        this.context = activity;
        this.activity = activity;

        // Admob init
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                String desc = initializationStatus.toString();
                Log.d(TAG, "Admob initializationStatus : " + desc + ", prepare AdMob now");
            }
        });
        setupAdmobListener();
        prepareAdMob();

        // A Handler built without a Looper binds to the calling thread's Looper, so init must run
        // on a thread that has one; unknown arg1 codes and a null listener are ignored.
        msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    switch(msg.arg1) {
                        case MESSAGE_OPEN:
                            listener.onOpen();
                            break;
                        case MESSAGE_CLOSE:
                            listener.onClose();
                            break;
                        case MESSAGE_REWARD:
                            listener.onReward();
                            break;
                    }
                }
            }
        };
    }

    /**
     * True only while a loaded interstitial is held; it is false during a load and after a
     * failure, a failed show or a dismissal.
     */
    public boolean isMediationReady() {
        return googleAd != null;
    }

    /**
     * Each call builds a new view and replaces the field, so hideFbBannerAd acts on the most
     * recent one; the view stays GONE until onAdLoaded makes it visible.
     */
    public void showFbBannerAd(ViewGroup container) {
        fbBannerAdView = new AdView(context, "YOUR_FB_PLACEMENT_ID",
                                             AdSize.BANNER_320_50);
        fbBannerAdView.setVisibility(View.GONE);
        container.addView(fbBannerAdView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("onError", "Facebook banner error: " + adError.getErrorMessage());
                fbBannerAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("onAdLoaded", "Facebook banner onAdLoaded");
                fbBannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i("onLoggingImpression", "Facebook banner onAdLoaded");
            }
        };
        fbBannerAdView.loadAd(fbBannerAdView.buildLoadAdConfig().withAdListener(adListener)
                                              .build());
    }

    /**
     * Does nothing when no banner is held; otherwise it destroys the view and clears the field, so
     * the next showFbBannerAd starts fresh.
     */
    public void hideFbBannerAd(ViewGroup container) {
        if (fbBannerAdView != null) {
            container.removeView(fbBannerAdView);
            fbBannerAdView.destroy();
            fbBannerAdView = null;
        }
    }

    public interface AdLoadListener {
        void onAdLoaded();
        void onAdFailedToLoad();
        void onAdClosed();
    }

    /**
     * Once cleared, load failures and dismissals reach no AdLoadListener until show() sets a new
     * one.
     */
    public void clearAdLoadListener() {
        adLoadListener = null;
    }

    /**
     * A held ad is shown at once. Otherwise the flag makes onAdLoaded show the ad as soon as the
     * pending load, or else a new one, finishes. The listener is kept for the failure and close
     * callbacks.
     */
    public void show(AdLoadListener adLoadListener) {
        // The listener is replaced even when the held ad is shown at once.
        this.adLoadListener = adLoadListener;

        Log.i("admob", "admob show");
        if (googleAd != null) {
            googleAd.show(activity);
        } else {
            shouldShowGoogleAds = true;
            // Two show() calls during one pending load only set the flag twice, so one request
            // runs and onAdLoaded shows its ad once.
            if (!isLoadingGoogleAd) {
                isLoadingGoogleAd = true;
                adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(activity, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID",
                        adRequest, interstitialAdLoadCallback);
            }
        }
    }

    public void onResume() {}
    public void onPause() {}

    /**
     * Both values lead to the same interstitial path as showAdmobAds.
     */
    public void showVideoAds(boolean rewardVideo) {
        showAdmobAds();
    }

    /**
     * Display an interstitial ad.
     */
    public void showAdmobAds() {
        if (googleAd != null) {
            googleAd.show(activity);
        } else {
            Log.d(TAG, "Admob not ready");
        }
    }

    public interface EventListener {
        void onOpen();
        void onClose();
        void onReward();
    }

    /**
     * The listener may be null; the handler and the dismissal callback both check for it.
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    private void setupAdmobListener() {
        interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                //We store the instance of the loaded Ad so that we can show it later
                Log.d(TAG, "googleAd onAdLoaded");
                // Cleared before the ad is stored, so a later show() may start a new load once
                // this ad is used.
                isLoadingGoogleAd = false;
                googleAd = interstitialAd;
                // Routes this ad's dismissal and show failure to the shared content callback.
                googleAd.setFullScreenContentCallback(fullScreenContentCallback);
                // Only show() sets this flag, so ads preloaded by init or after a dismissal are
                // stored without being shown unless a show() is waiting for them.
                if (shouldShowGoogleAds) {
                    googleAd.show(activity);
                }
            }

            @Override
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                Log.d(TAG, "googleAd onAdFailedToLoad, error : " + loadAdError.getMessage());
                isLoadingGoogleAd = false;
                googleAd = null;
                // Preload failures stay silent, and the pending flag stays set. No retry starts
                // here, so the next show() begins a fresh load, and that ad is displayed on
                // arrival.
                if (shouldShowGoogleAds && adLoadListener != null) adLoadListener.onAdFailedToLoad();
            }
        };

        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // 預載另外一個廣告
                if (adLoadListener != null) adLoadListener.onAdClosed();

                // Order: the close is reported first, then the state is reset, then a new ad
                // loads, so a pending show from the last cycle does not pop up the preloaded ad.
                shouldShowGoogleAds = false;
                googleAd = null;
                // Marked as loading before the request, so a show() made during this preload waits
                // for it instead of starting another one.
                isLoadingGoogleAd = true;
                // Reuses the last AdRequest built by prepareAdMob or show().
                InterstitialAd.load(activity, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID",
                        adRequest, interstitialAdLoadCallback);

                if (listener != null) {
                    // onReward fires on every interstitial dismissal, after onAdClosed and after
                    // the next preload has started.
                    listener.onReward();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(final com.google.android.gms.ads.AdError adError) {
                Log.d(TAG, "googleAd onAdFailedToShowFullScreenContent, error : " + adError.getMessage());
                // Only the ad is dropped. No reload starts here, and isLoadingGoogleAd is already
                // false, so the next show() starts a load.
                googleAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdImpression() {

            }
        };
    }

    /**
     * The pending flag is false at this point, so the preloaded ad is stored for a later show()
     * rather than displayed.
     */
    private void prepareAdMob() {
        Log.d(TAG, "prepareAdMob");
        adRequest = new AdRequest.Builder().build();
        isLoadingGoogleAd = true;
        InterstitialAd.load(activity, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID",
                adRequest, interstitialAdLoadCallback);
    }
}
