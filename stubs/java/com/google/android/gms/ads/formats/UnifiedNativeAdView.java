// Stand-in for the ads library's native ad view: shows the ad's headline and image.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) { super(context); }
    public UnifiedNativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHeadlineView(View v) { headlineView = v; }
    public View getHeadlineView() { return headlineView; }
    public void setMediaView(MediaView v) { mediaView = v; }
    public MediaView getMediaView() { return mediaView; }

    /**
     * Unlike the real view, which leaves asset content to the app and only registers the ad, this
     * fills the headline and image itself.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
        if (headlineView instanceof TextView) ((TextView) headlineView).setText(ad.getHeadline());
        if (mediaView != null) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageDrawable(ad.getImage());
            mediaView.removeAllViews();
            mediaView.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
