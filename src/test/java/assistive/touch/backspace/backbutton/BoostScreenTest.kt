/*
 * Tests MasterActivity, the boost screen, against a shadow ActivityManager whose
 * killBackgroundProcesses swaps in a second memory reading, so memory freed by a kill becomes
 * visible. memory() sets the current reading and the reading to use after a kill. launcher() and
 * services() register the packages the screen can see as launchable apps and as running services.
 * boost() opens the screen and polls until the ad placeholder is visible, which marks the boost as
 * finished. afterKill lives in the companion because Robolectric creates the shadow itself, and
 * the shadow cannot reach the test instance.
 */
package assistive.touch.backspace.backbutton

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import assistive.touch.backspace.backbutton.ad.MasterActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import java.util.concurrent.TimeUnit

@RunWith(ProvidersTestRunner::class)
@Config(shadows = [BoostScreenTest.FreeingActivityManager::class])
class BoostScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val am = shadowOf(app.getSystemService(ActivityManager::class.java))

    /**
     * afterKillMb defaults to availMb, so a kill then frees nothing.
     */
    private fun memory(availMb: Long, afterKillMb: Long = availMb) {
        am.setMemoryInfo(info(availMb))
        afterKill = info(afterKillMb)
    }

    /** Killing a package frees memory, as on a device. */
    @Implements(ActivityManager::class)
    class FreeingActivityManager : ShadowActivityManager() {
        @Implementation
        override fun killBackgroundProcesses(packageName: String?) {
            // super is called first so the shadow still records the killed package, which
            // backgroundPackage returns later.
            super.killBackgroundProcesses(packageName)
            setMemoryInfo(afterKill)
        }
    }

    companion object {
        var afterKill: ActivityManager.MemoryInfo? = null
        /**
         * shl 20 turns megabytes into bytes: 1000 becomes 1,048,576,000. Total memory is fixed at
         * 4000 MB.
         */
        fun info(availMb: Long) = ActivityManager.MemoryInfo().apply { availMem = availMb shl 20; totalMem = 4000L shl 20 }
    }

    /**
     * Makes pkg resolve for ACTION_MAIN with CATEGORY_LAUNCHER, as an installed app with a
     * launcher entry would.
     */
    private fun launcher(pkg: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })

    /**
     * Replaces the whole running-service list; each service's component lies in its package p.
     */
    private fun services(vararg pkgs: String) = am.setServices(pkgs.map { p ->
        ActivityManager.RunningServiceInfo().apply { service = ComponentName(p, "$p.S") } })

    private fun boost(): ActivityController<MasterActivity> {
        val controller = Robolectric.buildActivity(MasterActivity::class.java).setup()
        val ad = controller.get().findViewById<View>(R.id.adPlaceHolder)
        // Up to 100 rounds. Each round sleeps 50 ms of real time so work off the main thread can
        // advance, then moves the looper clock 2 s so posted animations and callbacks run.
        for (i in 0 until 100) {
            if (ad.visibility == View.VISIBLE) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        }
        assertEquals(View.VISIBLE, ad.visibility)
        return controller
    }

    private fun text(c: ActivityController<MasterActivity>, id: Int) = c.get().findViewById<TextView>(id).text.toString()

    @Test
    fun boostKillsThirdPartyPackageAnimatesShowsAdAndClosesOnCloseButton() {
        memory(1000, 1500)
        launcher("org.example.game")
        val c = boost()
        assertEquals("org.example.game", am.backgroundPackage)
        // After the kill 1500 MB is free of 4000. That leaves 2500 MB in use, 62.5%, and the
        // screen shows "62%".
        assertEquals("1500M", text(c, R.id.textAvailableMemory))
        assertEquals("62%", text(c, R.id.textPercent))
        c.get().findViewById<View>(R.id.btnClose).performClick()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun systemPackagesAndOwnAppAreNeverKilledButThirdPartyServicesAre() {
        memory(1000)
        launcher("com.android.settings")
        launcher(app.packageName)
        // Covers com.android and android.process names, Google services, two large apps, a name
        // without a dot and the app itself. The test expects none of them to be killed.
        services("com.android.systemui", "android.process.media", "com.google.android.gms", "com.google.process.gapps",
            "com.facebook.katana", "com.whatsapp", "nodot", app.packageName)
        boost()
        assertNull(am.backgroundPackage)
        // The list is replaced, so only the non-system music package can be killed.
        services("com.android.systemui", "org.example.music")
        boost()
        assertEquals("org.example.music", am.backgroundPackage)
    }

    @Test
    fun releasedFigureIsMeasuredGainOrRandom20to29BelowThirtyMb() {
        launcher("org.example.game")
        memory(1000, 1500)
        // A gain of 1500 − 1000 = 500 MB is shown as it is.
        assertEquals("500", text(boost(), R.id.textReleaseMemory))
        memory(1000, 1010)
        // A gain of only 10 MB, which is under 30, is replaced by a random figure from 20 to 29.
        assertTrue(text(boost(), R.id.textReleaseMemory).toInt() in 20..29)
    }

    @Test
    fun closesOnStopAndOnSecondBackPressOnly() {
        // Stopping the screen finishes it.
        val stopped = Robolectric.buildActivity(MasterActivity::class.java).setup().stop()
        assertTrue(stopped.get().isFinishing)
        val activity = Robolectric.buildActivity(MasterActivity::class.java).setup().get()
        // The first back press is swallowed; only the second one finishes.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
