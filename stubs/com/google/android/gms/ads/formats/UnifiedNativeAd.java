// Stand-in for the Google Mobile Ads SDK: a native ad holding the assets it is made with; an absent
// asset is null.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String store;
    private final Image icon;

    /**
     * The SDK's class is abstract and only its loader makes ads; here tests build one straight
     * from these assets.
     */
    public UnifiedNativeAd(String headline, String body, String callToAction, String advertiser, String store, Drawable icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.store = store;
        this.icon = icon == null ? null : new Image(icon);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStore() {
        return store;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    /**
     * Empty here, while the SDK's destroy releases the ad.
     */
    public void destroy() {
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
