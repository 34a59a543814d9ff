// Stand-in for the ads library's native ad: a plain headline and a solid-colour image.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final int number;

    /**
     * The real class is abstract and made only by the library.
     */
    public UnifiedNativeAd(String adUnitId, int number) {
        this.adUnitId = adUnitId;
        this.number = number;
    }

    public String getHeadline() { return "Ad " + number + " for " + adUnitId; }

    public Drawable getImage() {
        return new ColorDrawable(Color.HSVToColor(new float[] {(number * 67) % 360, 0.6f, 0.85f}));
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
