/*
 * Tests the floating sprite shown by SpriteManager: where it is placed, how it is dragged, snapped
 * and rescaled on rotation, what its buttons do, and when its smart-clean slot appears. show()
 * grants the overlay permission and can save a default_position first; pos reads x and y from the
 * view's window layout params. Touches are synthetic MotionEvents, and the main looper's clock is
 * advanced by hand so delayed work finishes before positions are read. As the assertions show,
 * default_position keeps the side in its sign: positive for the left edge at that y, negative for
 * the right edge.
 */
package assistive.touch.backspace.backbutton

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import assistive.touch.backspace.backbutton.ad.MasterActivity
import assistive.touch.backspace.backbutton.rate.RateActivity
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.sprite.SpriteService
import assistive.touch.backspace.backbutton.sprite.SpriteView
import assistive.touch.backspace.backbutton.util.getPreference
import assistive.touch.backspace.backbutton.util.putPreferences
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(ProvidersTestRunner::class)
class SpriteTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = SpriteManager.getInstance(app)
    /**
     * Any recorded vibration length above zero counts as having vibrated.
     */
    private val vibrated get() = shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds > 0

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    private fun show(saved: Int? = null): SpriteView {
        ShadowSettings.setCanDrawOverlays(true)
        saved?.let { app.putPreferences("default_position" to it) }
        manager.show()
        idle(100)
        return manager.spriteView
    }

    private val SpriteView.pos get() = (layoutParams as WindowManager.LayoutParams).let { it.x to it.y }

    private fun SpriteView.touch(action: Int, x: Number, y: Number) =
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

    /**
     * idle(1000) after release gives the snap time to finish before the position is read.
     */
    private fun SpriteView.drag(x0: Number, y0: Number, x1: Number, y1: Number) {
        touch(MotionEvent.ACTION_DOWN, x0, y0)
        touch(MotionEvent.ACTION_MOVE, x1, y1)
        touch(MotionEvent.ACTION_UP, x1, y1)
        idle(1000)
    }

    /**
     * This taps the centre of button i in the sprite's first child group; the idle(100) first lets
     * the button be laid out so its bounds are set.
     */
    private fun SpriteView.tap(i: Int) {
        idle(100)
        val b = (getChildAt(0) as ViewGroup).getChildAt(i)
        val x = b.left + b.width / 2
        val y = b.top + b.height / 2
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        idle()
    }

    @Test
    fun spriteIsPlacedDraggedSnappedFollowsTheScreenAndHidesWhenDisabled() {
        ShadowSettings.setCanDrawOverlays(true)
        app.putPreferences("default_position" to 100)
        val service = Robolectric.buildService(SpriteService::class.java, shadowOf(app).nextStartedService).create()
        idle(100)
        assertTrue(manager.isShowing())
        val view = manager.spriteView
        assertEquals(0 to 100, view.pos)
        view.touch(MotionEvent.ACTION_DOWN, 10, 10)
        view.touch(MotionEvent.ACTION_MOVE, 200, 300)
        // While dragging, the position is the finger minus the touch-down point, less 25 on y:
        // (200 − 10, 300 − 10 − 25) = (190, 265).
        assertEquals(190 to 265, view.pos)
        view.touch(MotionEvent.ACTION_UP, 200, 300)
        idle(1000)
        // On release the sprite snaps right, to x 320, and is saved as -265: the right side at y
        // 265.
        assertEquals(320 to 265, view.pos)
        assertEquals(-265, app.getPreference<Int>("default_position", 0))

        RuntimeEnvironment.setQualifiers("+land")
        idle(600)
        // In landscape the sprite stays on the right, now at x 470, and y is scaled by the height
        // ratio: 265 × 320 / 470 = 180.4, stored as 180.
        assertEquals(470 to 180, view.pos)

        app.putPreferences("enabled" to false)
        service.withIntent(Intent(app, SpriteService::class.java).setAction("action_recheck_enable")).startCommand(0, 2)
        idle()
        assertFalse(manager.isShowing())
    }

    @Test
    fun buttonsGoBackHomeAndRecentsThroughTheServiceAfterOneRatePromptAndVibrate() {
        val service = connectAccessibility(app)
        val view = show()
        // The first tap opens the rate prompt instead of acting but still vibrates; after that,
        // taps 0 to 2 perform back, home and recents with no further activity.
        view.tap(0)
        assertEquals(RateActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(vibrated)
        for (i in 0..2) view.tap(i)
        assertEquals(listOf(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS), shadowOf(service).globalActionsPerformed)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun smartCleanSlotAppearsAt60PercentOpensTheBoostAndABoostRemovesIt() {
        // This sets the last clean time to the given fraction of 30 minutes ago. For example, 0.59
        // is 1062000 ms back, just under the 60% mark of 1080000 ms at which slot 3 should appear.
        fun setElapsed(fraction: Double) = (System.currentTimeMillis() - (fraction * 30 * 60_000).toLong())
            .also { app.putPreferences("pref_last_clean_time" to it) }
        val first = setElapsed(0.59)
        val view = show()
        val slot = (view.getChildAt(0) as ViewGroup).getChildAt(3)
        var checkedBelow = false
        val end = System.currentTimeMillis() + 25_000
        // The slot check runs on real time, so the loop sleeps and idles for up to 25 s.
        while (slot.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(200)
            idle()
            // Once sprite_manager logs the stored 0.59 time, that value has been judged and the
            // slot must still be gone; the time then moves to 0.61 so the slot appears.
            if (!checkedBelow && ShadowLog.getLogsForTag("sprite_manager").any { it.msg.contains(" $first ") }) {
                Thread.sleep(200)
                idle()
                assertEquals(View.GONE, slot.visibility)
                checkedBelow = true
                setElapsed(0.61)
            }
        }
        assertTrue(checkedBelow)
        assertEquals(View.VISIBLE, slot.visibility)

        view.tap(3)
        val boost = shadowOf(app).nextStartedActivity
        assertEquals(MasterActivity::class.java.name, boost.component!!.className)
        assertTrue(boost.getBooleanExtra("smart_clean", false))
        val before = System.currentTimeMillis()
        // Creating MasterActivity from the smart_clean intent must reset the clean time to now and
        // hide the slot again.
        Robolectric.buildActivity(MasterActivity::class.java, boost).create()
        assertTrue(app.getPreference("pref_last_clean_time", 0L) >= before)
        assertEquals(View.GONE, slot.visibility)
    }

    @Test
    fun buttonWithServiceOffPromptsForItAndDoesNotVibrateWhenOff() {
        // Setting click_rate skips the rate prompt. With no accessibility service, the first tap
        // opens its settings as a new task with a toast, and vibrate_enable false keeps the
        // vibrator still.
        app.putPreferences("click_rate" to true, "vibrate_enable" to false)
        show().tap(0)
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, prompt.action)
        assertTrue(prompt.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(app.getString(R.string.setup_accessibility_message), ShadowToast.getTextOfLatestToast())
        assertFalse(vibrated)
    }

    @Test
    fun placedOnlyWhenPermittedAtTheSavedSideOrByDefaultRightHalfway() {
        // Before show() grants the overlay permission, the manager must not show the sprite.
        manager.show()
        assertFalse(manager.isShowing())
        // With nothing saved, the sprite sits on the right halfway down: y 470 / 2 = 235. A saved
        // -100 puts it on the right at y 100.
        assertEquals(320 to 235, show().pos)
        manager.hide()
        assertEquals(320 to 100, show(-100).pos)
    }

    @Test
    fun rotationRescalesHeightAndKeepsTheLeftEdgeBothWays() {
        // The sprite stays at x 0 on the left while y scales by new height over old: 235 × 320 /
        // 470 = 160, then 160 × 470 / 320 = 235.
        val view = show(235)
        RuntimeEnvironment.setQualifiers("+land")
        idle(600)
        assertEquals(0 to 160, view.pos)
        RuntimeEnvironment.setQualifiers("+port")
        idle(600)
        assertEquals(0 to 235, view.pos)
    }

    @Test
    fun releaseSnapsByTheSpriteCentreNotTheFingerAndSavesSideEvenWithoutAdhere() {
        val view = show(100)
        val mid = app.getSystemService(WindowManager::class.java).defaultDisplay.width / 2
        val grip = view.width - 1
        // Gripping at the sprite's right edge puts the finger right of the screen middle in both
        // drags. At x left the sprite's centre is one pixel left of the middle, and at left + 2
        // one pixel right, so the snap follows the centre. In each drag, y is 250 − 50 − 25 = 175.
        val left = mid - view.width / 2 - 1
        view.drag(grip, 50, left + grip, 250)
        assertEquals(0 to 175, view.pos)
        assertEquals(175, app.getPreference<Int>("default_position", 0))
        view.drag(grip, 50, left + 2 + grip, 250)
        assertEquals(2 * mid to 175, view.pos)
        assertEquals(-175, app.getPreference<Int>("default_position", 0))
        // With attached_to_edge false the sprite stays at x left, yet its side is still saved from
        // its centre.
        app.putPreferences("attached_to_edge" to false)
        view.drag(grip, 50, left + grip, 250)
        assertEquals(left to 175, view.pos)
        assertEquals(175, app.getPreference<Int>("default_position", 0))
    }

    @Test
    fun dragStartsAtTwiceTheSlopAndNotWhileLocked() {
        val view = show(100)
        val threshold = 2 * ViewConfiguration.get(app).scaledTouchSlop
        app.putPreferences("lock_position" to true)
        // With lock_position set, a drag neither moves the sprite nor changes the saved position.
        view.drag(10, 50, 200, 150)
        assertEquals(0 to 100, view.pos)
        assertEquals(100, app.getPreference<Int>("default_position", 0))

        app.putPreferences("lock_position" to false)
        view.touch(MotionEvent.ACTION_DOWN, 10, 50)
        // One pixel short of twice the slop the sprite stays put, and the release counts as a tap,
        // opening the accessibility settings.
        view.touch(MotionEvent.ACTION_MOVE, 10 + threshold - 1, 50)
        assertEquals(0 to 100, view.pos)
        view.touch(MotionEvent.ACTION_UP, 10 + threshold - 1, 50)
        idle()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        view.touch(MotionEvent.ACTION_DOWN, 10, 50)
        // At the threshold the sprite follows the finger to x = threshold, and the release starts
        // no activity.
        view.touch(MotionEvent.ACTION_MOVE, 10 + threshold, 50)
        assertEquals(threshold, view.pos.first)
        view.touch(MotionEvent.ACTION_UP, 10 + threshold, 50)
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
