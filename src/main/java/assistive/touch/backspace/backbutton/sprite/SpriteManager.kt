/*
 * Keeps one app-wide floating button, a SpriteView, on screen as a system overlay, and performs
 * back, recents and home global actions through an accessibility service set with
 * setAccessibilityService. show adds the view at a saved edge position and starts a half-second
 * poll that moves the view when the display size changes; hide removes the view and stops that
 * poll. A background thread started in the constructor checks every ten seconds, while the view is
 * shown, how much of the clean interval has passed and turns the view's smart-clean state on or
 * off on the main thread. The added flag ties these paths together.
 */
package assistive.touch.backspace.backbutton.sprite

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import assistive.touch.backspace.backbutton.ad.AdManager
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.LogUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import com.assistivetouch.backspace.back.button.R
import ralnovio.shadowsong.res.app.SettingsPrefs
import kotlin.math.abs

class SpriteManager(private val context: Context) {
    /**
     * True from show's addView until hide's removeView; it keeps show from adding the view twice
     * and hide from removing a view that is not attached.
     */
    private var added = false
    private val windowManager: WindowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var accessibilityService: AccessibilityService? = null
    val spriteView: SpriteView by lazy {
        SpriteView(context)
    }
    /**
     * Display size from the last measurement, first read in init and then updated by
     * displayChecker; it is the reference used to rescale the view's y when the size changes.
     */
    private var screenHeight: Int
    private var screenWidth: Int

    init {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        startMemoryChecker()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: SpriteManager? = null
        /**
         * Lazily creates the single instance and gives it the application context, so the instance
         * does not hold on to whatever context the caller passed.
         */
        fun getInstance(context: Context): SpriteManager {
            if (instance == null) {
                instance = SpriteManager(context.applicationContext)
            }
            return instance!!
        }
    }

    /*=========================================================================
    =                               API                                       =
    =========================================================================*/

    @SuppressLint("RtlHardcoded")
    fun show() {
        if (!CommonUtils.canDrawOverlays(context)) {
            return
        }
        if (added) {
            return
        }
        // Scheduling happens before addView, but the checker only touches the view when added is
        // true, so this order is fine.
        postDisplayCheck()
        added = true
        val params = WindowManager.LayoutParams()
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The saved value encodes both side and height: a negative value means the right edge and
        // its absolute value is y. With the default on a 1920-pixel-high screen, -960 gives x =
        // screenWidth and y = 960.
        var position = SettingsPrefs.getSettings(context).getInt("default_position", -screenHeight/2)
        params.x = if (position < 0) screenWidth else 0
        params.y = abs(position)
        params.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use
        // TYPE_SYSTEM_ERROR.
        params.type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        else
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        params.gravity = Gravity.TOP or Gravity.LEFT
        params.format = PixelFormat.RGBA_8888
        windowManager.addView(spriteView, params)
    }

    @Synchronized
    fun hide() {
        if (!added) {
            return
        }
        // displayChecker re-posts itself, so removing it here is what ends the half-second loop.
        handler.removeCallbacks(displayChecker)
        added = false
        windowManager.removeView(spriteView)
    }

    fun goBack() {
        accessibilityService?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK)
    }

    fun showRecents() {
        accessibilityService?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS)
    }

    fun goHome() {
        accessibilityService?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME)
    }

    fun setAccessibilityService(service: AccessibilityService) {
        this.accessibilityService = service
    }

    /**
     * Returns false after opening Accessibility settings with a short hint. NEW_TASK is needed
     * because the context is the application context, not an activity.
     */
    fun ensureAccessibilityEnabled(): Boolean {
        if (!CommonUtils.isAccessibilityServiceEnabled(context)) {
            val i = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
            Toast.makeText(
                context, R.string.setup_accessibility_message, Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    fun isShowing(): Boolean {
        return added
    }

    /*=========================================================================
   =                               Internal                                   =
   =========================================================================*/

    private fun postDisplayCheck() {
        handler.postDelayed(displayChecker, 500)
    }

    // Re-positions the sprite when the screen size changes (e.g. rotation), then re-schedules itself
    private val displayChecker = Runnable {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        if (displayMetrics.widthPixels != screenWidth || displayMetrics.heightPixels != screenHeight) {
            if (added) {
                val oldPosition = spriteView.layoutParams as WindowManager.LayoutParams
                // A nonzero x marks the right-edge side, so the view is moved to the new width. A
                // left-side view stays at 0.
                if (oldPosition.x != 0) {
                    oldPosition.x = displayMetrics.widthPixels
                }
                // Keeps the same fraction of height. For example, y = 960 on a 1920-high screen
                // becomes 540 at a height of 1080. It must run before screenHeight is updated
                // below.
                oldPosition.y = (displayMetrics.heightPixels * (1.0f * oldPosition.y / screenHeight)).toInt()
                windowManager.updateViewLayout(spriteView, oldPosition)
            }
            screenHeight = displayMetrics.heightPixels
            screenWidth = displayMetrics.widthPixels
        }
        postDisplayCheck()
    }

    private fun startMemoryChecker() {
        // Loops for the life of the process and sleeps ten seconds between checks. It checks
        // memory only while the view is shown.
        val thread = Thread(Runnable {
            while (true) {
                if (!added) {
                    CommonUtils.sleep(10000)
                } else {
                    checkMemory()
                    CommonUtils.sleep(10000)
                }
            }
        })
        thread.start()
    }

    private fun checkMemory() {
        val lastCleanTime = PreferenceUtils.getPreference(
            context,
            "pref_last_clean_time",
            0L
        )
        val cleanInterval = PreferenceUtils.getPreference(
            context,
            "config_smart_clean_interval",
            1000L * 60L * 30L
        )
        val current = System.currentTimeMillis()
        val diff = current - lastCleanTime
        // Fraction of the clean interval that has passed since the last clean. With the default of
        // 30 minutes, 18 minutes gives 0.6, which enables smart clean. A stored time of 0 gives a
        // very large value.
        val percentage = 1.0f * diff / cleanInterval
        LogUtils.logDebug("sprite_manager", "checkMemory: $percentage $lastCleanTime $cleanInterval $diff")
        if (percentage < 0.6) {
            // The view is changed through the main-thread handler because this method runs on the
            // checker thread.
            handler.post { spriteView.setSmartCleanEnable(false) }
        } else {
            // Smart clean is enabled only when AdManager returns an instance; disabling does not
            // depend on it.
            if (AdManager.getInstance(context) == null) {
                return
            }
            handler.post { spriteView.setSmartCleanEnable(true) }
        }
    }
}
