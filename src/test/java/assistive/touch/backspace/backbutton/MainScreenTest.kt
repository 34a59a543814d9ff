/*
 * Tests SpriteActivity's tab bar, action menu, rate button and overlay permission dialog, its main
 * tab's switches and button checkboxes, and its theme tab's colour pickers, seek bars and reset.
 * Each control is checked both against the preference it writes and against the floating sprite,
 * which is read from SpriteManager's spriteView. open() runs the full lifecycle plus 600 ms of
 * looper time. click() drains the main looper after each tap, so preference writes and sprite
 * updates posted by the handlers are visible when asserted.
 */
package assistive.touch.backspace.backbutton

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import assistive.touch.backspace.backbutton.main.OverlayPermissionDialog
import assistive.touch.backspace.backbutton.main.SpriteActivity
import assistive.touch.backspace.backbutton.main.SpritePagerAdapter
import assistive.touch.backspace.backbutton.rate.RateActivity
import assistive.touch.backspace.backbutton.settings.SettingsActivity
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.theme.ThemeFragment
import assistive.touch.backspace.backbutton.util.getPreference
import assistive.touch.backspace.backbutton.util.putPreferences
import com.assistivetouch.backspace.back.button.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit

/** The main screen, its main tab and its theme tab. */
@RunWith(ProvidersTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, because the runner clears SpriteManager's instance
     * before each test and the current one must be fetched on each use.
     */
    private val sprite get() = SpriteManager.getInstance(app)

    private fun open(): SpriteActivity {
        val activity = Robolectric.buildActivity(SpriteActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        return activity
    }

    private fun SpriteActivity.click(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun tabsFollowThePagerMenuOpensSettingsRateOpensRateScreenUntilRated() {
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Selecting the theme radio moves the pager to page 1, and moving the pager back to 0
        // checks the main radio, so the link works both ways.
        activity.click(R.id.radio_theme)
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertTrue(activity.findViewById<RadioButton>(R.id.radio_main).isChecked)

        activity.click(R.id.btnActionMenu)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Fires the menu listener directly with the first item, which must start SettingsActivity.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.click(R.id.btnRate)
        assertEquals(RateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        app.putPreferences("is_already_rate" to true)
        // Once "is_already_rate" is true, a newly opened screen hides the rate button.
        assertEquals(View.GONE, open().findViewById<View>(R.id.btnRate).visibility)
    }

    @Test
    fun withoutOverlayPermissionTheDialogOpensTheSystemPageAndComingBackShowsTheSprite() {
        val activity = open()
        // Robolectric starts without the overlay permission, so the dialog is already showing when
        // the screen opens; its fragment tag is the dialog's class name.
        val dialog = activity.supportFragmentManager.findFragmentByTag(OverlayPermissionDialog::class.java.name) as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.txtGrant).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The grant button opens the system overlay settings for a result with request code 4000,
        // and the sprite stays hidden while the permission is missing.
        assertEquals(4000, request.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertFalse(sprite.isShowing())

        ShadowSettings.setCanDrawOverlays(true)
        // The permission is granted before the result is delivered, so handling the result finds
        // it and shows the sprite.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(sprite.isShowing())
    }

    @Test
    fun mainTabSwitchesCheckBoxesAndOrientationDriveSettingsAndSprite() {
        // Adhere with the sprite never shown: without the overlay permission, then switched off.
        for (permitted in listOf(false, true)) {
            // The first pass has the sprite enabled but no permission; the second has the
            // permission but the sprite switched off.
            ShadowSettings.setCanDrawOverlays(permitted)
            app.putPreferences("enabled" to !permitted)
            val hidden = open()
            assertFalse(sprite.isShowing())
            // Two toggles end where they began, on, and the preference must still be written
            // although no sprite is shown.
            repeat(2) { hidden.click(R.id.switchAdhere) }
            assertTrue(app.getPreference("attached_to_edge", false))
        }
        app.putPreferences("enabled" to true)
        val activity = open()
        assertTrue(sprite.isShowing())
        // Clears the queue so the next started service is the one sent by the Enable switch.
        shadowOf(app).clearStartedServices()
        activity.click(R.id.switchEnable)
        assertFalse(app.getPreference("enabled", true))
        assertFalse(sprite.isShowing())
        // Switching the sprite off writes "enabled" false, hides it and sends
        // "action_recheck_enable" to a service.
        assertEquals("action_recheck_enable", shadowOf(app).nextStartedService.action)
        activity.click(R.id.switchEnable)
        assertTrue(sprite.isShowing())
        // Each switch flips one preference: vibrate off, adhere off, lock position on.
        for (id in listOf(R.id.switchVibrate, R.id.switchAdhere, R.id.switchLockPosition)) activity.click(id)
        assertFalse(app.getPreference("vibrate_enable", true))
        assertFalse(app.getPreference("attached_to_edge", true))
        assertTrue(app.getPreference("lock_position", false))
        val params = sprite.spriteView.layoutParams as WindowManager.LayoutParams
        params.x = 10
        // With adhere back on, the sprite's x, moved to 10 beforehand, is brought back to 0; the
        // 400 ms of looper time lets that move finish.
        activity.click(R.id.switchAdhere)
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS)
        assertEquals(0, params.x)

        val panel = sprite.spriteView.getChildAt(0) as LinearLayout
        activity.click(R.id.checkHome)
        // "button_style" holds one bit per button. Unchecking Home takes 7 down to 5, and the
        // panel's second child, the Home button, is hidden.
        assertEquals(5, app.getPreference<Int>("button_style", 7))
        assertEquals(View.GONE, panel.getChildAt(1).visibility)
        activity.click(R.id.radioHorizontal)
        // The horizontal radio writes orientation 0 and lays the sprite's panel out horizontally.
        assertEquals(0, app.getPreference<Int>("button_orientation", 1))
        assertEquals(LinearLayout.HORIZONTAL, panel.orientation)
    }

    @Test
    fun theLastSpriteButtonCannotBeUnchecked() {
        val activity = open()
        activity.click(R.id.checkBack)
        activity.click(R.id.checkHome)
        activity.click(R.id.checkRecents)
        assertTrue(activity.findViewById<CompoundButton>(R.id.checkRecents).isChecked)
        // Unchecking Back gives 7 − 1 = 6 and unchecking Home gives 6 − 2 = 4. Recents, the last
        // button left, refuses to uncheck, so the style stays 4.
        assertEquals(4, app.getPreference<Int>("button_style", 7))
    }

    private fun themeTab(): View {
        val activity = open()
        activity.click(R.id.radio_theme)
        // The theme tab is pager page 1.
        return (activity.findViewById<ViewPager>(R.id.viewPager).adapter as SpritePagerAdapter).pages[1].view!!
    }

    /** Opens a colour picker, taps its second swatch and returns the dialog with that colour. */
    private fun pick(page: View, id: Int): Pair<android.app.AlertDialog, Int> {
        page.findViewById<View>(id).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Each swatch in the picker carries its colour as an Int in its tag; the second child is
        // tapped.
        val swatch = (shadowOf(dialog).view as ViewGroup).getChildAt(1)
        swatch.performClick()
        return dialog to swatch.tag as Int
    }

    private fun swatch(page: View, id: Int) = (page.findViewById<ImageView>(id).drawable as ColorDrawable).color

    @Test
    fun themeColourPickersPreviewSaveAndTheVipBroadcastHidesTheAdSpace() {
        val page = themeTab()
        val panel = sprite.spriteView.getChildAt(0)
        val (background, previewed) = pick(page, R.id.btnColorViewBackground)
        // Tapping a swatch previews the colour on the sprite's panel at once, before anything is
        // saved.
        assertEquals(previewed, (panel.background as ColorDrawable).color)
        background.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button drops the preview, and the panel returns to the background stored
        // before, 0.
        assertEquals(0, (panel.background as ColorDrawable).color)

        for ((id, key) in listOf(R.id.btnForegroundColorView to "foreground_color", R.id.btnColorViewTouch to "touched_color")) {
            val (dialog, color) = pick(page, id)
            // The positive button saves the picked colour to the key's preference and repaints the
            // tab's swatch for that picker.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(color, app.getPreference<Int>(key, 0))
            assertEquals(color, swatch(page, id))
        }

        // The VIP broadcast alone, with no purchase, is enough to hide the theme tab's ad space.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("action_become_vip"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, page.findViewById<View>(R.id.adPlaceHolder).visibility)
    }

    @Test
    fun seekBarsMapToSizeAndMarginAndLoadDefaultRestoresTheDefaults() {
        val page = themeTab()
        val size = page.findViewById<AppCompatSeekBar>(R.id.seekButtonSize)
        val margin = page.findViewById<AppCompatSeekBar>(R.id.seekButtonMargin)
        // The seek bars open at 25 and 30 for the stored size 35 and margin 0.5.
        assertEquals(25, size.progress)
        assertEquals(30, margin.progress)
        size.progress = 70
        margin.progress = 80
        // Progress 70 gives size 80. Together with 25 for 35, this fits size = progress + 10.
        assertEquals(80, app.getPreference<Int>("button_size", 0))
        // Progress 80 gives margin 1.0. Together with 30 for 0.5, this fits margin = (progress +
        // 20) / 100.
        assertEquals(1.0f, app.getPreference("button_margin", 0f), 0.001f)
        // Writes odd colours straight into the preferences, so the reset can be seen to overwrite
        // values the tab itself never set.
        app.putPreferences("foreground_color" to 1, "background_color" to 2)

        // Taps Load Default, finds the confirmation dialog by its class-name tag, checks that its
        // negative button reads Cancel, then confirms.
        val loadDefault = {
            page.findViewById<View>(R.id.btnLoadDefault).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val activity = page.context as SpriteActivity
            val confirm = activity.supportFragmentManager.findFragmentByTag(ThemeFragment.LoadDefaultDialog::class.java.name) as DialogFragment
            val dialog = confirm.dialog as AlertDialog
            assertEquals(activity.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        loadDefault()
        assertEquals(35, app.getPreference<Int>("button_size", 0))
        assertEquals(0.5f, app.getPreference("button_margin", 0f), 0.001f)
        assertEquals(0xff6386ce.toInt(), app.getPreference<Int>("foreground_color", 0))
        assertEquals(0, app.getPreference<Int>("background_color", 2))
        // The reset writes the preferences and also moves the seek bar back to 25 and repaints the
        // foreground swatch.
        assertEquals(25, size.progress)
        assertEquals(0xff6386ce.toInt(), swatch(page, R.id.btnForegroundColorView))

        // Only a colour differs from the defaults, so no seek bar moves: the sprite still redraws.
        val (background, _) = pick(page, R.id.btnColorViewBackground)
        background.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        loadDefault()
        // The reset must redraw the sprite's panel with the default background 0 even though no
        // seek bar changed.
        assertEquals(0, (sprite.spriteView.getChildAt(0).background as ColorDrawable).color)
    }
}
