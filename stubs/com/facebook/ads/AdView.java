/*
 * Posts each load to the main thread, where a blank placement id fails; any other id swaps in a
 * placeholder of the banner's size and reports the load and the impression together.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/*
 * Stand-in for Meta Audience Network (an ad service, not rebuilt; see README): only the members
 * SWavesAds calls. A banner loads on the main thread and then shows a plain placeholder of its
 * size; a blank placement id fails with an error, and a destroyed banner never answers.
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private boolean destroyed = false;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(final AdViewLoadConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || config.listener == null) {
                    return;
                }
                if (placementId == null || placementId.trim().isEmpty()) {
                    config.listener.onError(AdView.this, new AdError("Invalid placement id"));
                    return;
                }
                showPlaceholder(config.listener);
                config.listener.onAdLoaded(AdView.this);
                // The real SDK logs an impression only once the banner is seen on screen; here it
                // follows the load at once.
                config.listener.onLoggingImpression(AdView.this);
            }
        });
    }

    private void showPlaceholder(final AdListener listener) {
        float density = getResources().getDisplayMetrics().density;
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(66, 103, 178));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(AdView.this);
            }
        });
        removeAllViews();
        addView(placeholder, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
