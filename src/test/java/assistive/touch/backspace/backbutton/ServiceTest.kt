/*
 * Drives SpriteService and its ongoing notification under Robolectric. It checks each notification
 * button, the work the service does on start, and how the accessibility service connects to the
 * sprite. Buttons are clicked on an inflated copy of the notification's remote views. The service
 * intent such a click sends is only recorded by the shadow, so runServiceIntent takes it, checks
 * its action and passes it to onStartCommand itself. Home, back and recents are expected to reach
 * a connected accessibility service as global actions, or to open the accessibility settings when
 * it is off.
 */
package assistive.touch.backspace.backbutton

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import assistive.touch.backspace.backbutton.ad.MasterActivity
import assistive.touch.backspace.backbutton.ad.NotificationActivity
import assistive.touch.backspace.backbutton.main.SpriteActivity
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.sprite.SpriteService
import assistive.touch.backspace.backbutton.util.getPreference
import assistive.touch.backspace.backbutton.util.putPreferences
import com.assistivetouch.backspace.back.button.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(ProvidersTestRunner::class)
class ServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sprite get() = SpriteManager.getInstance(app)
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        // Earlier starts are cleared so that nextStartedService returns only intents sent during
        // the current test.
        shadowOf(app).clearStartedServices()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startService(action: String? = null): SpriteService {
        // This creates the service and delivers one start with flags 0 and startId 1; a null
        // action gives a plain start.
        val service = Robolectric.buildService(SpriteService::class.java, Intent(app, SpriteService::class.java).setAction(action))
            .create().startCommand(0, 1).get()
        idle()
        return service
    }

    /**
     * The notification's remote views are applied into a new FrameLayout, giving views whose
     * clicks send the notification's pending intents.
     */
    private fun notificationView(): View =
        nm.getNotification(20160306).contentView.apply(app, FrameLayout(app))

    private fun click(id: Int) = notificationView().findViewById<View>(id).performClick()

    /**
     * A click only records the started service, so the intent is delivered by hand; idle() then
     * runs whatever the service posts to the main looper.
     */
    private fun runServiceIntent(service: SpriteService, action: String) {
        val intent = shadowOf(app).nextStartedService
        assertEquals(action, intent.action)
        service.onStartCommand(intent, 0, 2)
        idle()
    }

    @Test
    fun notificationButtonsToggleSpriteGoHomeRecentsBoostAndSettings() {
        val a11y = connectAccessibility(app, true)
        // Connecting accessibility starts SpriteService itself, as accessibilityServiceOnConnect
        // shows. Clearing that start leaves the notification clicks as the only recorded service
        // intents.
        shadowOf(app).clearStartedServices()
        val service = startService()
        assertEquals("ON", notificationView().findViewById<TextView>(R.id.text_on).text)

        // The sprite starts on, so the first toggle hides it, stores enabled false and redraws the
        // notification as OFF; the second toggle shows it again.
        click(R.id.image_on)
        runServiceIntent(service, "action_toggle_sprite")
        assertFalse(sprite.isShowing())
        assertFalse(app.getPreference("enabled", true))
        assertEquals("OFF", notificationView().findViewById<TextView>(R.id.text_on).text)
        click(R.id.image_on)
        runServiceIntent(service, "action_toggle_sprite")
        assertTrue(sprite.isShowing())

        click(R.id.image_home)
        runServiceIntent(service, "action_home_noti")
        click(R.id.image_recent)
        runServiceIntent(service, "action_recents_noti")
        assertEquals(listOf(GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS), shadowOf(a11y).globalActionsPerformed)

        click(R.id.image_shortcut)
        val shortcut = shadowOf(app).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, shortcut.component!!.className)
        // NotificationActivity must finish within its own onCreate, having started MasterActivity,
        // which is the next recorded activity.
        assertTrue(Robolectric.buildActivity(NotificationActivity::class.java, shortcut).create().get().isFinishing)
        assertEquals(MasterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        click(R.id.image_settings)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(SpriteActivity::class.java.name, settings.component!!.className)
        // The CLEAR_TASK flag is checked by masking, since other flags may be set alongside it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, settings.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun serviceSyncsOnStartRunsActionsWithForegroundNotificationAndTwoAlarms() {
        val service = startService()
        assertTrue(sprite.isShowing())
        assertEquals(20160306, shadowOf(service).lastForegroundNotificationId)
        // Only alarms whose pending intent targets SpriteService are counted. Their intervals must
        // be the fifteen-minute and half-hour ones, and the count exactly 2 rules out a duplicate
        // of either.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.component?.className == SpriteService::class.java.name }
        assertEquals(setOf(AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_HALF_HOUR), alarms.map { it.interval }.toSet())
        assertEquals(2, alarms.size)

        // Intents built from a bare action string are passed straight to onStartCommand, each with
        // a new startId.
        service.onStartCommand(Intent("action_settings_noti"), 0, 2)
        assertEquals(SpriteActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        service.onStartCommand(Intent("action_boost_noti"), 0, 3)
        assertEquals(MasterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        app.putPreferences("enabled" to false, "notification_enable" to false)
        // With both enabled and notification_enable false, a recheck must hide the sprite and
        // remove notification 20160306 entirely.
        service.onStartCommand(Intent("action_recheck_enable"), 0, 4)
        idle()
        assertFalse(sprite.isShowing())
        assertNull(nm.getNotification(20160306))
    }

    @Test
    fun startWithSpriteOffShowsNothingAndNotificationSaysOff() {
        app.putPreferences("enabled" to false)
        // Even with the sprite off, the service posts its notification, showing OFF.
        startService()
        assertFalse(sprite.isShowing())
        assertEquals("OFF", notificationView().findViewById<TextView>(R.id.text_on).text)
        // A second start carrying the toggle action turns the sprite on and stores enabled true.
        startService("action_toggle_sprite")
        assertTrue(sprite.isShowing())
        assertTrue(app.getPreference("enabled", false))
    }

    @Test
    fun homeAndRecentsWithoutAccessibilityOpenItsSettingsInstead() {
        // Connecting with false leaves accessibility off, so home and recents must open its
        // settings and perform no global action.
        val a11y = connectAccessibility(app, false)
        val service = startService("action_home_noti")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        service.onStartCommand(Intent("action_recents_noti"), 0, 2)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(shadowOf(a11y).globalActionsPerformed.isEmpty())
    }

    @Test
    fun accessibilityServiceOnConnectRegistersAndStartsSpriteService() {
        val a11y = connectAccessibility(app, true)
        assertEquals(SpriteService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The sprite manager's back, home and recents calls must reach the connected service as
        // global actions, in the same order.
        sprite.goBack()
        sprite.goHome()
        sprite.showRecents()
        assertEquals(listOf(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS), shadowOf(a11y).globalActionsPerformed)
    }

    @Test
    fun accessibilityServiceOffStartsNoSpriteService() {
        connectAccessibility(app, false)
        assertNull(shadowOf(app).nextStartedService)
    }
}
