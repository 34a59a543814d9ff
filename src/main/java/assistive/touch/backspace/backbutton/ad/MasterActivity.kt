/*
 * Dialog-sized activity that runs a memory clean and animates the result. onCreate reads the
 * smart_clean extra, sizes the window and calls initMemoryDisplay. That method shows current usage
 * and starts a thread that kills background processes of third-party packages that are launchable
 * or running services. Back on the main thread, it animates the freed amount and then reveals the
 * ad placeholder. In smart-clean mode the starting available figure is a random 30–40% of total
 * memory. The last clean time is stored, and the sprite's smart-clean flag is switched off.
 */
package assistive.touch.backspace.backbutton.ad

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import assistive.touch.backspace.backbutton.ad.widget.BallView
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import com.assistivetouch.backspace.back.button.R

class MasterActivity : Activity(), View.OnClickListener {

    private fun getMemoryUsageRatio(): Float {
        val memoryInfo = getMemoryInfo(applicationContext)
        // Gives the used fraction in 0..1; for example, 4096 MB total with 1024 MB available gives
        // 0.75.
        return (memoryInfo.totalMem - memoryInfo.availMem) * 1.0f / memoryInfo.totalMem
    }

    private fun getAvailableMemoryMb(): Int {
        // Bytes go to MB by two integer divisions, so any fraction is truncated.
        return (getMemoryInfo(applicationContext).availMem / 1024 / 1024).toInt()
    }

    private fun getTotalMemoryMb(): Int {
        return (getMemoryInfo(applicationContext).totalMem / 1024 / 1024).toInt()
    }

    private fun getKillablePackages(): HashSet<String> {
        val packageSet = hashSetOf<String>()

        // 获取可启动的应用
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        // Finds packages with a launcher activity; each one passes through isThirdPartyPackage.
        val resolveInfos = packageManager.queryIntentActivities(mainIntent, 0)
        packageSet += resolveInfos.map { resolveInfo -> resolveInfo.activityInfo.packageName }
                .filter { packageName -> isThirdPartyPackage(packageName) }

        // 获取后台服务的信息
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Up to 1000 running services are read; on newer Android versions this call returns only
        // the caller's own services.
        val runningServices = activityManager.getRunningServices(1000)

        val servicePackages = runningServices.map { info -> info.service.packageName }
                .filter { packageName -> isThirdPartyPackage(packageName) }
        // The set drops duplicates when a package appears in both lists.
        packageSet += servicePackages

        return packageSet
    }

    /**
     * Counts back presses; the first press is swallowed and only the second closes the activity.
     */
    private var backPressCount = 0

    private var smartCleanEnabled = false
    /**
     * Fraction of total memory shown as available in smart-clean mode; it is set once in onCreate.
     */
    private var smartCleanRatio = 0.0f

    /**
     * Main-thread handler used to get from the cleaning thread back to the animations.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun onBackPressed() {
        backPressCount += 1
        if (backPressCount >= 2) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master)

        if (intent?.getBooleanExtra("smart_clean", false) == true) {
            smartCleanEnabled = true
            // The ratio is random in [0.3, 0.4); for example, 0.35 on a 4000 MB device starts the
            // display at 1400M.
            smartCleanRatio = 0.3f + (Math.random() * 0.1f).toFloat()
        }

        setupWindow()
        // This call must follow the smart-clean setup above, because initMemoryDisplay picks its
        // starting figure from those fields.
        initMemoryDisplay()
        PreferenceUtils.putPreferences(this, "pref_last_clean_time" to System.currentTimeMillis())

        SpriteManager.getInstance(applicationContext)
                .spriteView
                .setSmartCleanEnable(false)
    }

    private fun setupWindow() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        val lp = window.attributes
        // The window width is set to 90% of the screen width; other attributes are left as they
        // were.
        lp.width = (dm.widthPixels * 0.9f).toInt()
        window.attributes = lp

        findViewById<ImageView>(R.id.btnClose).setOnClickListener { finish() }
    }

    override fun onStop() {
        super.onStop()
        // Finishing in onStop means that leaving this screen closes it instead of keeping it in
        // the back stack.
        finish()
    }

    private fun isThirdPartyPackage(packageName: String?): Boolean {
        if (packageName == null) {
            return false
        }

        // Platform packages, Google service packages and a few named app packages are never
        // treated as killable.
        if (packageName.startsWith("com.android")
                || packageName.startsWith("android.process")
                || packageName.startsWith("com.google.android")
                || packageName == "com.google.process.gapps"
                || packageName == "com.facebook.katana"
                || packageName == "com.whatsapp") {
            return false
        }

        // Remaining names need a dot and no slash, and must not be this app's own package.
        return packageName.contains(".") && !packageName.contains("/")
                && packageName != this.packageName
    }

    @SuppressLint("SetTextI18n")
    private fun displayPercent(percent: Float) {
        findViewById<BallView>(R.id.ballView).setPercent(percent)
        // The percent is truncated, so 0.756 shows as 75%.
        findViewById<TextView>(R.id.textPercent).text = "${(percent * 100).toInt()}%"
    }

    private fun animateBallPercent(percent: Float) {
        // Drains the ball from the current ratio to zero over one second while cleaning runs.
        val animator = ValueAnimator.ofFloat(percent, 0.0f)
        animator.duration = 1000
        animator.addUpdateListener {
            displayPercent(it.animatedValue as Float)
        }

        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    @SuppressLint("SetTextI18n")
    private fun animateMemory(availableLength: Int) {
        val percent = getMemoryUsageRatio()
        // Refills the ball from zero to the usage ratio read after cleaning.
        val animator = ValueAnimator.ofFloat(0.0f, percent)
        animator.duration = 1000
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            displayPercent(it.animatedValue as Float)
        }

        animator.start()

        // The freed amount is the rise in available MB since the start. In smart-clean mode it is
        // the real available MB minus the smaller figure shown at the start.
        var releaseLength = getAvailableMemoryMb() - availableLength
        if (smartCleanEnabled) {
            releaseLength = getAvailableMemoryMb() - (smartCleanRatio * getTotalMemoryMb()).toInt()
        }

        // Any result under 30, negatives included, is replaced by a random value from 20 to 29.
        if (releaseLength < 30) {
            releaseLength = 20 + (10 * Math.random()).toInt()
        }

        val memoryAnimator = ValueAnimator.ofInt(0, releaseLength)
        memoryAnimator.duration = 1000
        memoryAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            // The available text counts up from the starting figure by the animated freed amount.
            findViewById<TextView>(R.id.textAvailableMemory).text = "${availableLength + value}M"
            findViewById<TextView>(R.id.textReleaseMemory).text = value.toString()
        }

        memoryAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                /* Do nothing */
            }

            override fun onAnimationCancel(animation: Animator?) {
                /* Do nothing */
            }

            override fun onAnimationStart(animation: Animator?) {
                /* Do nothing */
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The ad placeholder appears 300 ms after the count finishes.
                findViewById<FrameLayout>(R.id.adPlaceHolder)
                        .postDelayed({
                            findViewById<FrameLayout>(R.id.adPlaceHolder).visibility = View.VISIBLE
                        }, 300)
            }
        })

        memoryAnimator.start()
    }

    private fun cleanMemory() {
        // This runs on the thread started in initMemoryDisplay, which keeps the package queries
        // and kill calls off the main thread.
        CommonUtils.runWithMinDuration(1 * 1000L) {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (processName in getKillablePackages()) {
                try {
                    // Each package is tried separately; a failure for one is ignored so the rest
                    // are still attempted.
                    manager.killBackgroundProcesses(processName)
                } catch (e: Exception) {
                    /* Ignore */
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initMemoryDisplay() {
        // The starting figure is a random share of total memory in smart-clean mode, otherwise the
        // real available MB.
        val availableMemory = if (smartCleanEnabled) {
            (getTotalMemoryMb() * smartCleanRatio).toInt()
        } else {
            getAvailableMemoryMb()
        }

        findViewById<TextView>(R.id.textAvailableMemory).text = "${availableMemory}M"
        findViewById<TextView>(R.id.textReleaseMemory).text = "0"

        val percent = getMemoryUsageRatio()
        displayPercent(percent)
        animateBallPercent(percent)

        // Cleaning blocks, so it runs on a new thread; the animation is posted back because views
        // must be changed on the main thread.
        Thread(Runnable {
            cleanMemory()
            handler.post { animateMemory(availableMemory) }
        }).start()
    }

    override fun onClick(v: View) {
        finish()
    }

    // func: 获取内存信息
    private fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the passed MemoryInfo object in place.
        manager.getMemoryInfo(memoryInfo)
        return memoryInfo
    }
}
