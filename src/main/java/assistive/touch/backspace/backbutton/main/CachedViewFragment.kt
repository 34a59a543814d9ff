package assistive.touch.backspace.backbutton.main

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import assistive.touch.backspace.backbutton.ad.AdViewUtils
import com.google.android.gms.ads.formats.UnifiedNativeAd
import ralnovio.shadowsong.res.ResourceIds
import ralnovio.shadowsong.res.app.ViewCacheFragment

abstract class CachedViewFragment: ViewCacheFragment() {
    private var nativeAd: UnifiedNativeAd? = null

    /**
     * Shows the ad in the page's adPlaceHolder; an ad that comes before the page's view is shown
     * once the view is created.
     */
    fun populateNativeAd(ad: UnifiedNativeAd) {
        nativeAd = ad
        val placeHolder = findCachedView(ResourceIds.Id.adPlaceHolder) as FrameLayout? ?: return
        AdViewUtils.showNativeAd(placeHolder, ad)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nativeAd?.let { populateNativeAd(it) }
    }
}
