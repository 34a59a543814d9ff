/*
 * Stateless Android helpers for permission checks, sizing, brief user feedback, timed waits,
 * stored flags and the rating prompt. The stored flags go through getPreference and putPreferences
 * on the settings file, while the rating checks read from SettingsPrefs.getSettings. The
 * CommonUtils object passes each call straight to the top-level function of the same purpose.
 */
package assistive.touch.backspace.backbutton.util

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.format.DateUtils
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.AdRequest
import ralnovio.shadowsong.res.app.SettingsPrefs

/**
 * Settings.canDrawOverlays exists only from API 23, so earlier versions are treated as allowed.
 */
fun canDrawOverlays(context: Context) : Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Settings.canDrawOverlays(context)
    } else {
        true
    }
}

fun Context.showToast(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 8 dp gives 22.0 + 0.5
 * = 22.5, which becomes 22.
 */
fun View.dpToPx(dp: Float) : Int {
    val scale = context.resources.displayMetrics.density
    return (dp * scale + 0.5F).toInt()
}

/**
 * A null context gives false. Otherwise the app counts as enabled when any enabled service, of any
 * feedback type, has an id containing this package name.
 */
fun isAccessibilityServiceEnabled(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    val services = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
    for (service in services) {
        if (service.id.contains(context.packageName)) {
            return true
        }
    }
    return false
}

/**
 * Runs body on the calling thread, then sleeps for the rest of minDuration. With 500 ms and a body
 * taking 120 ms, it sleeps 380 ms. A body taking 500 ms or more adds no wait, and an exception
 * from body skips the wait.
 */
fun runWithMinDuration(minDuration: Long, body: () -> Unit){
    val startTime = System.currentTimeMillis()
    body()
    val consume = System.currentTimeMillis() - startTime
    if (consume < minDuration) {
        try {
            Thread.sleep(minDuration - consume)
        } catch (e: Exception) {
        }
    }
}

fun sleep(duration: Long) {
    try { Thread.sleep(duration) } catch (e: Exception){}
}

/**
 * A null context, or a key never written, gives false.
 */
fun isVip(context: Context?) : Boolean {
    return context?.getPreference("is_vip", false) ?: false
}

fun setVip(context: Context?, isVip: Boolean) {
    context?.putPreferences("is_vip" to isVip)
}

/**
 * API 26 and later takes a VibrationEffect, while older versions take the 10 ms duration directly.
 */
fun vibrate(context: Context) {
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        vibrator.vibrate(10)
    }
}

fun isAlreadyRated(context: Context): Boolean {
    return SettingsPrefs.getSettings(context).getBoolean("is_already_rate", false)
}

/**
 * True only when neither is_already_rate nor click_rate is set and the first install is more than
 * three days old. At exactly 72 hours it is still false, and a failed package lookup is logged and
 * gives false.
 */
fun shouldShowRateDialog(context: Context) : Boolean {
    val sp = SettingsPrefs.getSettings(context)
    if (sp.getBoolean("is_already_rate", false))
        return false
    if (sp.getBoolean("click_rate", false))
        return false
    try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        if (System.currentTimeMillis() - pi.firstInstallTime > DateUtils.DAY_IN_MILLIS * 3)
            return true
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return false
}

/**
 * 本地广播
 */
fun Context.sendLocalBroadcast(action: String) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action))
}

/**
 * Reports the share of config_smart_clean_interval that has passed since pref_last_clean_time,
 * capped at 1. With the default 30 minutes and 15 minutes elapsed, it gives 0.5. With no stored
 * time the start is 0, so the result is 1.
 */
fun getCleanProgress(context : Context) : Float {
    val lastCleanTime : Long = context.getPreference("pref_last_clean_time", 0L)
    val cleanProgressTotal = context.getPreference("config_smart_clean_interval", 30 * 60 * 1000L)
    val progress = (System.currentTimeMillis() - lastCleanTime) * 1.0F / cleanProgressTotal
    return if (progress > 1) 1.0F else progress
}

/**
 * The forms that callers name as CommonUtils members; each hands on to the functions above.
 */
object CommonUtils {
    fun canDrawOverlays(context: Context) = assistive.touch.backspace.backbutton.util.canDrawOverlays(context)

    fun showToast(context: Context, resId: Int) = context.showToast(resId)

    fun dpToPx(view: View, dp: Float) = view.dpToPx(dp)

    fun isAccessibilityServiceEnabled(context: Context?) = assistive.touch.backspace.backbutton.util.isAccessibilityServiceEnabled(context)

    fun runWithMinDuration(minDuration: Long, body: () -> Unit) = assistive.touch.backspace.backbutton.util.runWithMinDuration(minDuration, body)

    fun sleep(duration: Long) = assistive.touch.backspace.backbutton.util.sleep(duration)

    fun isVip(context: Context?) = assistive.touch.backspace.backbutton.util.isVip(context)

    fun setVip(context: Context?, isVip: Boolean) = assistive.touch.backspace.backbutton.util.setVip(context, isVip)

    fun vibrate(context: Context) = assistive.touch.backspace.backbutton.util.vibrate(context)

    fun isAlreadyRated(context: Context) = assistive.touch.backspace.backbutton.util.isAlreadyRated(context)

    fun shouldShowRateDialog(context: Context) = assistive.touch.backspace.backbutton.util.shouldShowRateDialog(context)

    fun sendAction(context: Context, action: String) = context.sendLocalBroadcast(action)

    fun buildAdRequest(): AdRequest = AdRequest.Builder().build()
}
