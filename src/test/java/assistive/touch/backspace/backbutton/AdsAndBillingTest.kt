/*
 * Tests the main screen's native ads, its quit dialog and the remove_ad purchase. Preferences
 * written before open() decide whether ads load: the "ad_unit_id_main_bottom" unit and "is_vip".
 * BillingClient.offerForTest and ownForTest set what the store offers and what it reports as
 * owned, and the runner resets that store before each test. open() runs the full activity
 * lifecycle and then advances the main looper's clock, so delayed ad loads and billing callbacks
 * have landed before anything is asserted. VIP state is always read back from the "is_vip"
 * preference.
 */
package assistive.touch.backspace.backbutton

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import assistive.touch.backspace.backbutton.main.QuitDialog
import assistive.touch.backspace.backbutton.main.SpriteActivity
import assistive.touch.backspace.backbutton.main.SpriteFragment
import assistive.touch.backspace.backbutton.main.SpritePagerAdapter
import assistive.touch.backspace.backbutton.sprite.SpriteService
import assistive.touch.backspace.backbutton.util.getPreference
import assistive.touch.backspace.backbutton.util.putPreferences
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.assistivetouch.backspace.back.button.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(ProvidersTestRunner::class)
class AdsAndBillingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The owned purchase the tests hand to the store or pass straight to onPurchasesUpdated; its
     * token is "tok".
     */
    private val removeAd = Purchase("remove_ad", "inapp", "tok", "order")

    /**
     * Advances the looper clock by 600 ms rather than only running what is already due, so work
     * posted with a delay inside that window also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)

    private fun open(): SpriteActivity = Robolectric.buildActivity(SpriteActivity::class.java).setup().get().also { idle() }

    /**
     * Page 0 is the main tab and page 1 the theme tab; tab(i) fails with a null-pointer error if
     * that page's view was never created.
     */
    private fun SpriteActivity.tabs() = (findViewById<ViewPager>(R.id.viewPager).adapter as SpritePagerAdapter).pages

    private fun SpriteActivity.tab(i: Int) = tabs()[i].view!!

    /**
     * Returns null, not an exception, when the container holds no ad_headline view.
     */
    private fun headline(container: View) = container.findViewById<TextView>(R.id.ad_headline)?.text?.toString()

    private val vip get() = app.getPreference("is_vip", false)

    @Test
    fun nativeAdsFillBothTabsAndFirstBackShowsQuitDialogWithThird() {
        // The same unit id serves the two tab placements and the quit dialog, and each load is
        // numbered in its headline.
        app.putPreferences("ad_unit_id_main_bottom" to "mb")
        for (quit in listOf(false, true)) {
            val activity = open()
            assertEquals("Ad 1 for mb", headline(activity.tab(0).findViewById(R.id.adPlaceHolder)))
            assertEquals("Ad 2 for mb", headline(activity.tab(1).findViewById(R.id.adPlaceHolder)))
            // The first back press shows the quit dialog, which carries the third ad, instead of
            // finishing the activity.
            activity.onBackPressed()
            idle()
            val dialog = (activity.supportFragmentManager.findFragmentByTag("QuitDialogFragment") as QuitDialog).dialog!!
            assertEquals("Ad 3 for mb", headline(dialog.findViewById(R.id.quit_ad_container)))
            assertFalse(activity.isFinishing)
            dialog.findViewById<View>(if (quit) R.id.txtQuit else R.id.txtCancel).performClick()
            assertFalse(dialog.isShowing)
            assertEquals(quit, activity.isFinishing)
            // After Cancel, a second back press finishes at once, so the quit dialog appears only
            // on the first press.
            if (!quit) activity.onBackPressed()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun noPlacementOrVipLoadsNoAdsAndBackLeavesAtOnce() {
        // Case one sets no preferences and so has no ad unit; case two has a unit but is also VIP.
        // Both must leave the placeholders empty.
        for (prefs in listOf(arrayOf<Pair<String, Any>>(), arrayOf("ad_unit_id_main_bottom" to "mb", "is_vip" to true))) {
            app.putPreferences(*prefs)
            val activity = open()
            assertEquals(0, activity.tab(0).findViewById<ViewGroup>(R.id.adPlaceHolder).childCount)
            assertEquals(0, activity.tab(1).findViewById<ViewGroup>(R.id.adPlaceHolder).childCount)
            activity.onBackPressed()
            // With no ad loaded, back finishes straight away and no quit dialog is added.
            assertNull(activity.supportFragmentManager.findFragmentByTag("QuitDialogFragment"))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun fullScreenAdShowsWhenMainScreenOpens() {
        // Only create() is run, with no resume and no looper time, so the full-screen ad dialog
        // must already be showing when onCreate returns.
        Robolectric.buildActivity(SpriteActivity::class.java).create()
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        assertEquals("Ad", (ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
    }

    @Test
    fun offeredRemoveAdShowsVipButtonAndOwnedPurchaseUnlocksVip() {
        // The button label joins the offered title and price: "No ads" and "$1" give "No ads
        // ($1)".
        BillingClient.offerForTest(SkuDetails("remove_ad", "inapp", "No ads", "$1", ""))
        app.putPreferences("ad_unit_id_main_bottom" to "mb")
        val activity = open()
        val button = activity.tab(0).findViewById<View>(R.id.btnVip)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("No ads ($1)", button.findViewById<TextView>(R.id.text_purchase).text)
        // Nothing is owned yet, so the click leaves VIP off and shows no toast.
        button.performClick()
        idle()
        assertNull(ShadowToast.getLatestToast())
        assertFalse(vip)

        // Once the store reports remove_ad as owned, the same click unlocks VIP, hides the button
        // and both tabs' ad space, and shows the success toast.
        BillingClient.ownForTest(removeAd)
        button.performClick()
        idle()
        assertTrue(vip)
        assertEquals(View.GONE, button.visibility)
        assertEquals(View.GONE, activity.tab(0).findViewById<View>(R.id.adPlaceHolder).visibility)
        assertEquals(View.GONE, activity.tab(1).findViewById<View>(R.id.adPlaceHolder).visibility)
        assertEquals(app.getString(R.string.remove_ad_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun purchaseUpdatesUnlockOnlyOnSuccessWithRemoveAd() {
        // Calls the listener directly. A null list, response code 1 and a purchase of another SKU
        // all leave VIP off with no toast; only code 0 together with a remove_ad purchase unlocks.
        val main = open().tabs()[0] as SpriteFragment
        main.onPurchasesUpdated(0, null)
        main.onPurchasesUpdated(1, mutableListOf(removeAd))
        main.onPurchasesUpdated(0, mutableListOf(Purchase("other", "inapp", "t", "o")))
        assertFalse(vip)
        assertNull(ShadowToast.getLatestToast())
        main.onPurchasesUpdated(0, mutableListOf(removeAd))
        assertTrue(vip)
        assertEquals(View.GONE, main.view!!.findViewById<View>(R.id.adPlaceHolder).visibility)
    }

    @Test
    fun unpaidByDefaultAndServiceCheckSetsVipWhenOwned() {
        // Nothing is offered by default, so the VIP button stays hidden.
        assertEquals(View.GONE, open().tab(0).findViewById<View>(R.id.btnVip).visibility)
        // Creating SpriteService runs its purchase check: without an owned remove_ad it leaves VIP
        // off, and with one it turns VIP on.
        Robolectric.buildService(SpriteService::class.java).create()
        idle()
        assertFalse(vip)
        BillingClient.ownForTest(removeAd)
        Robolectric.buildService(SpriteService::class.java).create()
        idle()
        assertTrue(vip)
    }

    @Test
    fun vipHidesVipButtonAndTestButtonConsumesOnlyTheStoredToken() {
        BillingClient.offerForTest(SkuDetails("remove_ad", "inapp", "No ads", "$1", ""))
        BillingClient.ownForTest(removeAd)
        app.putPreferences("is_vip" to true)
        val main = open().tab(0)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnVip).visibility)
        // The first click happens while no token is stored yet, so it consumes nothing and VIP
        // stays on.
        main.findViewById<View>(R.id.btnTest).performClick()
        idle()
        assertTrue(vip)
        // The service check has to store the owned purchase's token, because only after it does
        // the second click consume the purchase, turn VIP off and clear "vip_token" to an empty
        // string.
        Robolectric.buildService(SpriteService::class.java).create()
        idle()
        main.findViewById<View>(R.id.btnTest).performClick()
        idle()
        assertFalse(vip)
        assertEquals("", app.getPreference("vip_token", "x"))
    }
}
