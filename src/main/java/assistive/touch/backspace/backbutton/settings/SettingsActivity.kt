/*
 * Binds two switches to the preferences "notification_enable" and "notification_icon_hide". Each
 * toggle stores the new value and then re-posts or cancels the notification through
 * NotificationHelper, passing the sprite's current "enabled" state. On Android O and later, the
 * notification switch is disabled and a description text is shown. SpriteService posts a
 * foreground notification on those versions.
 */
package assistive.touch.backspace.backbutton.settings

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView

import assistive.touch.backspace.backbutton.util.NotificationHelper
import assistive.touch.backspace.backbutton.util.PreferenceUtils

import com.assistivetouch.backspace.back.button.R


import ralnovio.shadowsong.res.ResourceIds

class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupSwitches()
    }

    private fun setupSwitches() {
        val switchNotification = findViewById<Switch>(ResourceIds.Id.switchNotification)
        val switchNotificationIcon = findViewById<Switch>(ResourceIds.Id.switchNotificationIcon)
        val notiEnable = PreferenceUtils.getPreference(this, "notification_enable", true)

        // On O and later the user can see the notification switch's stored state but cannot change
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            switchNotification.isEnabled = false
        }

        // The stored state is applied before the listener is attached, so this initial assignment
        // does not trigger setNotificationEnabled.
        switchNotification.isChecked = notiEnable
        switchNotification.setOnCheckedChangeListener { buttonView, isChecked ->
            setNotificationEnabled(isChecked)
        }

        val notiHideIcon = PreferenceUtils.getPreference(this, "notification_icon_hide", false)
        // As above, setting the state before attaching the listener avoids re-posting the
        // notification when the screen opens.
        switchNotificationIcon.isChecked = notiHideIcon
        switchNotificationIcon.setOnCheckedChangeListener { buttonView, isChecked ->
            setNotificationIconHidden(isChecked)
        }


        // Reveals the explanatory text that is hidden on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val textNotificationDesc = findViewById<TextView>(ResourceIds.Id.textNotificationDesc)
            textNotificationDesc.visibility = View.VISIBLE
            switchNotification.isEnabled = false
        }
    }

    /**
     * Reads the sprite's "enabled" flag first so the posted notification reflects whether the
     * sprite is currently on.
     */
    private fun setNotificationEnabled(enable: Boolean) {
        val spriteEnable = PreferenceUtils.getPreference(this, "enabled", true)
        PreferenceUtils.putPreferences(this, "notification_enable" to enable)

        if (enable) {
            NotificationHelper.showNotification(applicationContext, spriteEnable)
        } else {
            NotificationHelper.cancelNotification(applicationContext)
        }
    }

    private fun setNotificationIconHidden(hide: Boolean) {
        PreferenceUtils.putPreferences(this, "notification_icon_hide" to hide)
        val isEnable = PreferenceUtils.getPreference(this, "notification_enable", true)

        // The hide preference is stored either way, but the notification is only re-posted while
        // notifications are enabled.
        if (!isEnable) {
            return
        }

        val spriteEnable = PreferenceUtils.getPreference(this, "enabled", true)

        NotificationHelper.showNotification(applicationContext, spriteEnable)
    }

}
