/*
 * Runs the main screen: a two-page ViewPager kept in step with a RadioGroup, up to three native
 * ads, and the floating sprite. Ads arrive one at a time into nativeAds. The first goes to page 0,
 * the second to page 1, and the third is kept for the quit dialog shown on back press. On each
 * resume, after a short delay, the overlay permission is checked and OverlayPermissionDialog may
 * open the settings screen. That screen returns through onActivityResult with request code 4000,
 * where the sprite is shown again once drawing over other apps is allowed.
 */
package assistive.touch.backspace.backbutton.main

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import assistive.touch.backspace.backbutton.ad.scheduleOneTimeFetch
import assistive.touch.backspace.backbutton.rate.RateActivity
import assistive.touch.backspace.backbutton.settings.SettingsActivity
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.LogUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.assistivetouch.backspace.back.button.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.khan.lise.SetAds
import ralnovio.shadowsong.res.ResourceIds
import ralnovio.shadowsong.res.app.AdForceOpener
import ralnovio.shadowsong.res.app.SettingsPrefs
import ralnovio.shadowsong.res.app.ViewCacheActivity

class SpriteActivity : ViewCacheActivity(), RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener, PurchasesUpdatedListener {

    /**
     * Handler() binds to the looper of the thread that first reads it, which is the main thread
     * here because that first read happens in onResume.
     */
    private val handler by lazy { Handler() }

    private var pagerAdapter: SpritePagerAdapter? = null
    /**
     * Set when the quit dialog is first shown, so the next back press falls through to the default
     * behaviour and leaves the screen.
     */
    private var backPressed = false

    /**
     * Ads in arrival order: index 0 goes to the first page, index 1 to the second, and index 2 to
     * the quit dialog.
     */
    private var nativeAds = ArrayList<UnifiedNativeAd>()

    /**
     * loadNativeAds runs after setupViews because refreshNativeAds reads pagerAdapter, and the !!
     * there would throw while the adapter is still null.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sprite)
        SetAds.showFullAdsGG(this)
        setupViews()

        scheduleOneTimeFetch()

        loadNativeAds()

        AdForceOpener.forceOpen(applicationContext)

        logMemoryInfo()
    }

    private fun logMemoryInfo() {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)

        // Logs available and total system memory in bytes, as reported by
        // ActivityManager.MemoryInfo.
        LogUtils.logDebug("sprite_activity", "${mi.availMem} - ${mi.totalMem}")
    }

    private fun setupViews() {
        findViewById<ImageView>(ResourceIds.Id.btnActionMenu).setOnClickListener { showMenu(it) }

        pagerAdapter = SpritePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(ResourceIds.Id.viewPager).adapter = pagerAdapter

        findViewById<ViewPager>(ResourceIds.Id.viewPager).addOnPageChangeListener(this)
        findViewById<RadioGroup>(ResourceIds.Id.radioGroup).setOnCheckedChangeListener(this)

        // An already rated user never sees the rate button. Otherwise it opens RateActivity.
        if (CommonUtils.isAlreadyRated(applicationContext)) {
            val ratingButton = findViewById<ImageView>(ResourceIds.Id.btnRate)
            ratingButton.visibility = View.GONE
        } else {
            findViewById<ImageView>(ResourceIds.Id.btnRate).setOnClickListener {
                val intent = Intent(this, RateActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Hien thi lai sprite neu chuc nang bong bong sprite dang duoc bat
        handler.postDelayed({
            checkOverlayPermission()

            val prefs = SettingsPrefs.getSettings(applicationContext)
            if (prefs.getBoolean("enabled", true)) {
                SpriteManager.getInstance(applicationContext).show()
            }
        }, 500)
    }

    /**
     * Any exception from show() is dropped, such as the one thrown when the activity state is
     * already saved, so the delayed check cannot crash.
     */
    private fun checkOverlayPermission() {
        if (!CommonUtils.canDrawOverlays(applicationContext)) {
            val fm = supportFragmentManager
            val dialog = OverlayPermissionDialog()
            try {
                dialog.show(fm, OverlayPermissionDialog::class.java.name)
            } catch (e: Exception) {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not read. Whether the user granted access is checked through
        // canDrawOverlays instead.
        if (requestCode == 4000) {
            // Kiem tra neu nguoi dung bat quyen thi tu dong hien thi lai sprite neu chuc nang nay dang duoc bat

            val prefs = SettingsPrefs.getSettings(applicationContext)
            if (prefs.getBoolean("enabled", true)) {
                // Neu dang bat thi hien thi sprite ngay lap tuc
                if (CommonUtils.canDrawOverlays(applicationContext)) {
                    SpriteManager.getInstance(applicationContext).show()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showMenu(view: View) {
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.menu_main, popup.menu)

        // Every menu item opens SettingsActivity, whichever one is tapped.
        popup.setOnMenuItemClickListener { item ->
            val intent = Intent(this, SettingsActivity::class.java)

            startActivity(intent)

            true
        }
        popup.show()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * The listener is removed while the radio is checked so that onCheckedChanged does not call
     * setCurrentItem back. Position 0 selects radio_main and any other position selects
     * radio_theme.
     */
    override fun onPageSelected(position: Int) {
        findViewById<RadioGroup>(ResourceIds.Id.radioGroup).setOnCheckedChangeListener(null)
        findViewById<RadioGroup>(ResourceIds.Id.radioGroup).check(if (position == 0) R.id.radio_main else R.id.radio_theme)
        findViewById<RadioGroup>(ResourceIds.Id.radioGroup).setOnCheckedChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Maps radio_main to page 0 and radio_theme to page 1. Other ids are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radio_main -> findViewById<ViewPager>(ResourceIds.Id.viewPager).setCurrentItem(0)
            R.id.radio_theme -> findViewById<ViewPager>(ResourceIds.Id.viewPager).setCurrentItem(1)
            else -> {

            }
        }
    }

    /**
     * In the Play Billing response codes, 0 means OK and 1 means the user cancelled. Purchases are
     * only logged by order id.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == 0 && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (responseCode == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            LogUtils.logDebug("sprite_activity", "onPurchasesUpdated: user cancelled")
        } else {
            // Handle any other error codes.
            LogUtils.logDebug("sprite_activity", "onPurchasesUpdated: $responseCode")
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        LogUtils.logDebug("sprite_activity", "handlePurchase: ${purchase.orderId}")
    }

    /**
     * A VIP user gets no request, and nativeAds is left as it is. loadAds asks for up to three
     * ads. The callback fires once per ad, appending it and then refreshing the pages.
     */
    private fun loadNativeAds() {
        if (CommonUtils.isVip(applicationContext)) {
            return
        }

        // Clear old ads
        nativeAds.clear()

        LogUtils.logDebug("start load ad")

        val adUnitId = PreferenceUtils.getPreference(this, "ad_unit_id_main_bottom", "")
        if (adUnitId.isEmpty()) {
            LogUtils.logDebug("admob is NULL, ignore")
            return
        }

        val adLoader = AdLoader.Builder(applicationContext, adUnitId)
                .forUnifiedNativeAd { ad ->
                    nativeAds.add(ad)
                    refreshNativeAds()
                }
                .withAdListener(NativeAdListener())
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()

        adLoader.loadAds(CommonUtils.buildAdRequest(), 3)
    }

    private fun refreshNativeAds() {
        // The first ad makes the size 1 and goes to page 0, and the second goes to page 1. At size
        // 3 nothing happens, which keeps the third ad for the quit dialog. If a page fragment is
        // null, its ad is not shown.
        when (nativeAds.size) {
            1 -> pagerAdapter?.pages!![0]?.populateNativeAd(nativeAds[0])
            2 -> pagerAdapter?.pages!![1]?.populateNativeAd(nativeAds[1])
        }
    }

    override fun onBackPressed() {
        // Example: with three ads loaded, the first back press opens the quit dialog and the
        // second leaves. With fewer than three ads, every back press leaves.
        if (nativeAds.size == 3 && !backPressed) {
            showQuitDialog()
            backPressed = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only logs the current ad count. The ads themselves are handled by the forUnifiedNativeAd
     * callback.
     */
    private inner class NativeAdListener : AdListener() {
        override fun onAdLoaded() {
            LogUtils.logDebug("sprite_activity", "native ads loaded: ${nativeAds.size}")
        }
    }

    private fun showQuitDialog() {
        val dialog = QuitDialog()
        // Index 2 exists because this is only called when nativeAds holds exactly three ads.
        dialog.setAd(nativeAds[2])
        dialog.show(supportFragmentManager, "QuitDialogFragment")
    }
}
