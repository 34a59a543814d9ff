/*
 * Drives the main settings page: it binds the enable, vibrate, edge and lock switches, the
 * button-style check boxes and the orientation radio group to stored preferences, shows or hides
 * the floating sprite, and runs the single in-app purchase that removes ads. onActivityCreated
 * opens the billing connection, then seeds each control from preferences before attaching its
 * listener, so restoring the saved state does not fire the save-and-refresh handlers. Billing
 * results come back through onPurchasesUpdated and the async callbacks, which hide the ad slot and
 * purchase button once VIP is granted. Views are resolved through a per-fragment cache that is
 * emptied when the view is destroyed.
 */
package assistive.touch.backspace.backbutton.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.sprite.SpriteServiceLauncher
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.LogUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.assistivetouch.backspace.back.button.R
import ralnovio.shadowsong.res.ResourceIds
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class SpriteFragment : CachedViewFragment(), PurchasesUpdatedListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sprite, container, false)
    }

    /**
     * Built in setupBillingClient and disconnected in onStop; it stays null when the fragment had
     * no context at setup.
     */
    private var billingClient: BillingClient? = null

    /**
     * Created lazily by findCachedView and keyed by view id; a null entry gets looked up again on
     * the next request.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Billing starts first; its setup callback arrives later and then fills in the purchase
        // button, which needs the views bound here.
        setupBillingClient()
        setupSwitches()
        checkAccessibility()
        (findCachedView(ResourceIds.Id.btnTest) as Button).setOnClickListener {
            // Consumes the stored purchase token; on success VIP is cleared, so the ad-removal
            // item can be bought again.
            consumeToken()
        }
    }

    private fun checkAccessibility() {
        // The setup dialog appears only while the accessibility service is off, and any exception
        // thrown while showing it is swallowed.
        if (!CommonUtils.isAccessibilityServiceEnabled(context)) {
            try {
                val fragment = AccessibilityDialog()
                fragment.show(fragmentManager,"SetupAccessibilityDialogFragment")
            } catch (ignored: java.lang.Exception) {
            }
        }
    }

    private fun setupSwitches() {
        val ctx = context ?: return
        // Both guards return before any control is bound, and the listeners receive the
        // application context, not the fragment's own context.
        val appCtx = ctx.applicationContext ?: return
        (findCachedView(ResourceIds.Id.switchEnable) as SwitchCompat).isChecked = PreferenceUtils.getPreference(appCtx, "enabled", true)
        (findCachedView(ResourceIds.Id.switchVibrate) as SwitchCompat).isChecked = PreferenceUtils.getPreference(appCtx, "vibrate_enable", true)
        (findCachedView(ResourceIds.Id.switchAdhere) as SwitchCompat).isChecked = PreferenceUtils.getPreference(appCtx, "attached_to_edge", true)
        (findCachedView(ResourceIds.Id.switchLockPosition) as SwitchCompat).isChecked = PreferenceUtils.getPreference(appCtx, "lock_position", false)
        (findCachedView(ResourceIds.Id.switchEnable) as SwitchCompat).setOnCheckedChangeListener { _, isChecked ->
            setServiceEnabled(isChecked)
        }
        (findCachedView(ResourceIds.Id.switchVibrate) as SwitchCompat).setOnCheckedChangeListener(VibrateListener(appCtx))
        (findCachedView(ResourceIds.Id.switchAdhere) as SwitchCompat).setOnCheckedChangeListener(AdhereListener(appCtx))
        (findCachedView(ResourceIds.Id.switchLockPosition) as SwitchCompat).setOnCheckedChangeListener(LockPositionListener(appCtx))
        // Bit mask of shown buttons: 1 = back, 2 = home, 4 = recents
        val style = PreferenceUtils.getPreference(appCtx, "button_style", 7)
        (findCachedView(ResourceIds.Id.checkBack) as AppCompatCheckBox).isChecked = style and 1 != 0
        (findCachedView(ResourceIds.Id.checkHome) as AppCompatCheckBox).isChecked = style and 2 != 0
        (findCachedView(ResourceIds.Id.checkRecents) as AppCompatCheckBox).isChecked = style and 4 != 0
        // Each box gets its own listener that holds that same box, so an uncheck that would empty
        // the mask re-checks the box the user touched.
        for (checkBox in arrayOf(
                findCachedView(ResourceIds.Id.checkBack) as AppCompatCheckBox,
                findCachedView(ResourceIds.Id.checkHome) as AppCompatCheckBox,
                findCachedView(ResourceIds.Id.checkRecents) as AppCompatCheckBox
        )) {
            checkBox.setOnCheckedChangeListener(ButtonStyleListener(checkBox, this@SpriteFragment, appCtx))
        }
        // VERTICAL is the default; any other stored value, HORIZONTAL included, selects the
        // horizontal radio button.
        when (PreferenceUtils.getPreference(appCtx, "button_orientation", LinearLayout.VERTICAL)) {
            LinearLayout.VERTICAL -> (findCachedView(ResourceIds.Id.radioGroupOrientation) as RadioGroup).check(R.id.radioVertical)
            else -> (findCachedView(ResourceIds.Id.radioGroupOrientation) as RadioGroup).check(R.id.radioHorizontal)
        }
        (findCachedView(ResourceIds.Id.radioGroupOrientation) as RadioGroup).setOnCheckedChangeListener(OrientationListener(appCtx))
        (findCachedView(ResourceIds.Id.btnVip) as LinearLayout).setOnClickListener {
            launchPurchaseFlow()
        }
    }

    /**
     * Saves the flag, asks the sprite service to recheck it, then shows or hides the sprite
     * directly; enabling also prompts again for accessibility when it is still off.
     */
    private fun setServiceEnabled(isEnabled: Boolean) {
        context?.let { PreferenceUtils.setPreference(it, "enabled" to isEnabled) }
        SpriteServiceLauncher.startSpriteService(context, "action_recheck_enable")
        if (isEnabled) {
            checkAccessibility()
            SpriteManager.getInstance(context!!).show()
        } else {
            SpriteManager.getInstance(context!!).hide()
        }
    }

    override fun onStop() {
        super.onStop()
        // The connection closes every time the fragment stops, and only setupBillingClient, called
        // from onActivityCreated, builds a new one.
        billingClient?.endConnection()
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        LogUtils.logDebug("SpriteFragment", "onPurchasesUpdated: $responseCode ${purchases == null}")
        // 0 is the billing library's OK code; every other code, a user cancel included, is ignored
        // here.
        if (responseCode != 0) return
        if (purchases != null) {
            for (purchase in purchases) {
                // Only the ad-removal item or the static test item unlocks VIP, and unlockVip runs
                // once for each matching purchase.
                if (purchase.sku != "remove_ad" && purchase.sku != "android.test.purchased") continue
                unlockVip()
            }
        }
    }

    /**
     * Reached both from a fresh purchase and from the already-owned response, so running it more
     * than once only repeats the same hides, flag and toast.
     */
    private fun unlockVip() {
        (findCachedView(ResourceIds.Id.adPlaceHolder) as FrameLayout).visibility = View.GONE
        (findCachedView(ResourceIds.Id.btnVip) as LinearLayout).visibility = View.GONE
        CommonUtils.setVip(context, true)

        context?.let { CommonUtils.sendAction(it, "action_become_vip") }
        context?.let { CommonUtils.showToast(it, R.string.remove_ad_success) }
    }

    private fun setupBillingClient() {
        val ctx = context ?: return
        // The fragment itself is registered as the purchases listener, so finished purchases
        // arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(ctx).setListener(this).build()
        billingClient?.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(responseCode: Int) {
                LogUtils.logDebug("SpriteFragment", "onBillingSetupFinished: $responseCode")
                if (responseCode == 0) {
                    // A user already marked VIP never gets a details query, so the purchase button
                    // keeps the visibility the layout gives it.
                    if (CommonUtils.isVip(context)) return
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
                LogUtils.logDebug("SpriteFragment", "onBillingServiceDisconnected: ")
            }
        })
    }

    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("remove_ad")
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuList).setType("inapp")
        billingClient?.querySkuDetailsAsync(builder.build()) { result, skuDetailsList ->
            if (result != 0) return@querySkuDetailsAsync
            // Only the remove_ad entry is used: the purchase button becomes visible and shows the
            // store's title and price, for example "Remove ads (1.99)".
            for (skuDetails in skuDetailsList) {
                if (skuDetails.sku == "remove_ad") {
                    val layout = findCachedView(ResourceIds.Id.btnVip) as LinearLayout?
                    layout?.visibility = View.VISIBLE
                    val title = layout!!.findViewById<TextView>(R.id.text_purchase)
                    title.text = String.format(Locale.getDefault(), "%s (%s)", skuDetails.title, skuDetails.price)
                    LogUtils.logDebug("SpriteFragment", "skuDetailsList: " + skuDetails.description + skuDetails.title + skuDetails.sku + skuDetails.price)
                }
            }
        }
    }

    private fun consumeToken() {
        val token = PreferenceUtils.getPreference(context!!, "vip_token", "")
        if (token.isEmpty()) {
            LogUtils.logDebug("SpriteFragment", "not a premium user")
        }
        billingClient?.consumeAsync(token, object : ConsumeResponseListener {

            override fun onConsumeResponse(responseCode: Int, purchaseToken: String?) {
                LogUtils.logDebug("SpriteFragment", "consume token $responseCode")
                // On success the VIP flag is cleared and the stored token is emptied, so a later
                // launchPurchaseFlow can sell the item again.
                if (responseCode == 0) {
                    CommonUtils.setVip(context, false)
                    context?.let { PreferenceUtils.setPreference(it, "vip_token" to "") }
                }
            }
        })
    }

    private fun launchPurchaseFlow() {
        val params = BillingFlowParams.newBuilder()
                .setSku("remove_ad")
                .setType("inapp")
                .build()
        // This returns right after the flow launches; the purchase result itself arrives later in
        // onPurchasesUpdated. The value is null when no billing client was built.
        val responseCode = billingClient?.launchBillingFlow(activity, params)
        LogUtils.logDebug("SpriteFragment", "doPurchase: $responseCode")
        when (responseCode) {
            // Item already owned
            7 -> {
                context?.let { CommonUtils.showToast(it, R.string.already_buyed) }
                unlockVip()
            }
            // 0 means the flow launched, and the outcome is handled in onPurchasesUpdated.
            0 -> {
            }
            else -> context?.let { CommonUtils.showToast(it, R.string.remove_ad_failed) }
        }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks each view up once and keeps it until the view cache is cleared
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A missing or null entry triggers a fresh findViewById on the root view, so ids absent
        // from the layout are searched again on every call. With no root view, nothing is cached
        // and null is returned.
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache here keeps views from the destroyed hierarchy from being handed out
        // after onCreateView inflates a new one.
        clearViewCache()
    }
}
