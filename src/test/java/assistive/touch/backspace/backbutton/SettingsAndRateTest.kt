/*
 * Exercises SettingsActivity and RateActivity through their views, along with two helpers beneath
 * them: the rate-prompt rule in CommonUtils and the typed preference helpers. The notification
 * tests read notification 20160306 to see which channel it was reposted on, or that none was
 * posted. The rate tests set the rating bar directly, then read the started activity, the latest
 * toast and the stored flags after submit.
 */
package assistive.touch.backspace.backbutton

import android.app.NotificationManager
import android.view.View
import android.widget.RatingBar
import android.widget.Switch
import assistive.touch.backspace.backbutton.rate.RateActivity
import assistive.touch.backspace.backbutton.settings.SettingsActivity
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.getPreference
import assistive.touch.backspace.backbutton.util.putPreferences
import com.assistivetouch.backspace.back.button.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings and rate screens, and the preference and rate rules they rest on. */
@RunWith(ProvidersTestRunner::class)
class SettingsAndRateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun notificationSwitchIsLockedAndHidingTheIconRebuildsTheLowNotification() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val notification = activity.findViewById<Switch>(R.id.switchNotification)
        // The notification switch is shown on and disabled, so the notification cannot be turned
        // off from this screen.
        assertFalse(notification.isEnabled)
        assertTrue(notification.isChecked)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textNotificationDesc).visibility)

        val hideIcon = activity.findViewById<Switch>(R.id.switchNotificationIcon)
        // Hiding the icon reposts the notification on the min channel. Showing it again moves it
        // back to sprite_notification_id with priority 2, which is Notification.PRIORITY_MAX.
        hideIcon.performClick()
        assertTrue(app.getPreference("notification_icon_hide", false))
        assertEquals("sprite_notification_min_id", notifications.getNotification(20160306).channelId)
        hideIcon.performClick()
        val shown = notifications.getNotification(20160306)
        assertEquals("sprite_notification_id", shown.channelId)
        assertEquals(2, shown.priority)
    }

    @Test
    fun hidingTheIconWhileTheNotificationIsOffOnlyStoresTheChoice() {
        // With notification_enable false there is no notification, so the icon switch only stores
        // its choice and posts nothing.
        app.putPreferences("notification_enable" to false)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.findViewById<Switch>(R.id.switchNotificationIcon).performClick()
        assertTrue(app.getPreference("notification_icon_hide", false))
        assertNull(notifications.getNotification(20160306))
    }

    @Test
    fun fiveStarsEnableSubmitOpenTheStoreAndCloseAsRated() {
        val activity = Robolectric.buildActivity(RateActivity::class.java).setup().get()
        // Merely opening the rate screen sets click_rate, which on its own stops
        // shouldShowRateDialog from returning true afterwards.
        assertTrue(app.getPreference("click_rate", false))
        val submit = activity.findViewById<View>(R.id.btnSubmit)
        // Submit starts disabled and is enabled by any rating above zero.
        assertFalse(submit.isEnabled)
        activity.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Five stars opens the store page for this package, shows the store toast and stores
        // is_already_rate before the screen finishes.
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(app.getString(R.string.rate_us_google), ShadowToast.getTextOfLatestToast())
        assertTrue(app.getPreference("is_already_rate", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fewerStarsThankTheUserAndAClearedRatingDisablesSubmit() {
        val activity = Robolectric.buildActivity(RateActivity::class.java).setup().get()
        val bar = activity.findViewById<RatingBar>(R.id.ratingBar)
        val submit = activity.findViewById<View>(R.id.btnSubmit)
        // Setting four then zero checks that clearing the rating disables submit again. Four stars
        // and submit then start no activity and only show the thanks toast.
        bar.rating = 4f
        bar.rating = 0f
        assertFalse(submit.isEnabled)
        bar.rating = 4f
        submit.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(app.getString(R.string.rate_us_thanks), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theRatePromptIsDueOnlyForAnOlderInstallNeverRatedOrOpened() {
        // On a fresh test install with neither flag set, the prompt is due; either click_rate or
        // is_already_rate alone cancels it.
        assertTrue(CommonUtils.shouldShowRateDialog(app))
        app.putPreferences("click_rate" to true)
        assertFalse(CommonUtils.shouldShowRateDialog(app))
        app.putPreferences("click_rate" to false, "is_already_rate" to true)
        assertFalse(CommonUtils.shouldShowRateDialog(app))
        app.putPreferences("is_already_rate" to false)
        // An install time of now makes the prompt not due, so the rule needs some time since
        // installation, which the default install time used above supplies.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis()
        assertFalse(CommonUtils.shouldShowRateDialog(app))
    }

    @Test
    fun preferencesKeepTheirTypeAndRejectOthersWithoutWritingAny() {
        // Long, String, Int, Boolean and Float each read back with their own type.
        app.putPreferences("l" to 1L, "s" to "x", "i" to 2, "b" to true, "f" to 0.5f)
        assertEquals(1L, app.getPreference("l", 0L))
        assertEquals("x", app.getPreference("s", ""))
        assertEquals(2, app.getPreference<Int>("i", 0))
        assertTrue(app.getPreference("b", false))
        assertEquals(0.5f, app.getPreference("f", 0f), 0f)
        for (bad in listOf<Any?>(null, 1.0)) {
            try {
                // The valid pair "i" to 3 comes first, yet "i" still reads 2 afterwards. A bad
                // value therefore rejects the whole call before any pair is written, and both null
                // and Double count as bad.
                app.putPreferences("i" to 3, "bad" to bad)
                fail("stored $bad")
            } catch (expected: IllegalArgumentException) {
            }
        }
        assertEquals(2, app.getPreference<Int>("i", 0))
        try {
            // Reading with a Double default throws as well, matching the write side.
            app.getPreference("d", 1.0)
            fail("read a Double")
        } catch (expected: IllegalArgumentException) {
        }
    }
}
