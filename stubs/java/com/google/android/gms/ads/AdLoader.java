// Stand-in for the ads library's native ad loader: posts locally made plain ads, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private final AdListener adListener;
    private int count;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        listener = b.listener;
        adListener = b.adListener;
    }

    /**
     * Unlike the real loader, builds maxNumberOfAds local ads without any network fetch and
     * ignores the request.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < maxNumberOfAds; i++) {
                UnifiedNativeAd ad = new UnifiedNativeAd(adUnitId, ++count);
                if (listener != null) listener.onUnifiedNativeAdLoaded(ad);
            }
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) { listener = l; return this; }
        public Builder withAdListener(AdListener l) { adListener = l; return this; }
        /**
         * Options are dropped here, while the real builder applies them.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
