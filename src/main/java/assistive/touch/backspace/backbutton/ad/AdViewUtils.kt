/*
 * Inflates a native ad layout, binds its headline and media views, and swaps it into a container.
 * A hierarchy listener on the media view makes any ImageView added to it keep its aspect ratio.
 */
package assistive.touch.backspace.backbutton.ad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.assistivetouch.backspace.back.button.R
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdViewUtils {
    companion object {
        /**
         * Puts the native ad, in the layout_native_ad view, in the container in place of what was there.
         */
        fun showNativeAd(container: ViewGroup, ad: UnifiedNativeAd) {
            val adView = LayoutInflater.from(container.context)
                .inflate(R.layout.layout_native_ad, container, false) as UnifiedNativeAdView
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media).apply {
                setOnHierarchyChangeListener(AdImageHierarchyListener())
            }
            // Headline and media views are assigned on adView before setNativeAd, so they are
            // already registered when the ad is bound.
            adView.setNativeAd(ad)
            // Clearing the container first means repeated calls leave only the newest ad in it.
            container.removeAllViews()
            container.addView(adView)
        }
    }

    class AdImageHierarchyListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View?, child: View?) {
            if (child is ImageView) {
                // adjustViewBounds lets the image resize to its drawable's aspect ratio inside the
                // media view.
                child.adjustViewBounds = true
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {
            /* Do nothing */
        }
    }
}
