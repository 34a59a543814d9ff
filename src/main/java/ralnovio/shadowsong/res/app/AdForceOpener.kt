/*
 * Turns the setting_ad_enable preference on once a stored interval has passed since
 * ad_last_closed, unless it is already on, ad_enable is false or the interval is 0.
 */
package ralnovio.shadowsong.res.app

import android.content.Context
import assistive.touch.backspace.backbutton.util.LogUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils

object AdForceOpener {
    private const val TAG = "sprite_app"

    @JvmStatic
    fun forceOpen(context: Context) {
        val enabled = PreferenceUtils.getPreference(context, "setting_ad_enable", false)
        if (enabled) {
            LogUtils.logDebug(TAG, "already enable, return")
            return
        }
        val adEnabled = PreferenceUtils.getPreference(context, "ad_enable",
            false)
        if (!adEnabled) {
            LogUtils.logDebug(TAG, "force open disabled")
            return
        }
        val adForceOpenInterval = PreferenceUtils.getPreference(context, "ad_force_open_interval",
            0L)
        if (adForceOpenInterval == 0L) {
            LogUtils.logDebug(TAG, "force open interval is 0")
            return
        }
        var lastClosed = PreferenceUtils.getPreference(context, "ad_last_closed", 0L)
        // A 0 timestamp counts as unset and is replaced by the current time, so the first call
        // starts the interval instead of enabling at once.
        if (lastClosed == 0L) {
            lastClosed = System.currentTimeMillis()
            PreferenceUtils.putPreferences(context, "ad_last_closed" to lastClosed)
        }
        // Example: an interval of 60000 with lastClosed 10000 ms ago returns early, since 10000 <
        // 60000.
        if (System.currentTimeMillis() - lastClosed < adForceOpenInterval) {
            LogUtils.logDebug(TAG, "too close about the force open, " + (System.currentTimeMillis() - lastClosed))
            return
        } else {
            LogUtils.logDebug(TAG, "do the force open.")
            PreferenceUtils.putPreferences(context, "setting_ad_enable" to true)
        }
    }
}
