/*
 * Shows a draggable row or column of buttons (a SpritePanel) as its own window, placed by
 * WindowManager. Button visibility, orientation and size come from preferences in loadSettings,
 * and onMeasure sizes the view from them. A drag that passes the slop threshold is taken from the
 * child buttons and moves the window. On release the window slides to the left or right screen
 * edge, and the y position is saved with a sign that records the side. A single main-thread
 * Handler reposts an invalidate five seconds after attach and after each snap, and cancels it on
 * touch down and detach.
 */
package assistive.touch.backspace.backbutton.sprite

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import assistive.touch.backspace.backbutton.sprite.buttons.SpritePanel
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.LogUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import ralnovio.shadowsong.res.app.SettingsPrefs
import kotlin.math.abs

/**
 * Requires layoutParams to be WindowManager.LayoutParams, because every move or snap casts them
 * that way.
 */
class SpriteView(context: Context) : ViewGroup(context) {
    private val windowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val hideHandler by lazy { Handler(Looper.getMainLooper()) }
    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop.toFloat() }
    /**
     * Holds 25 dp converted to pixels; each drag subtracts it from the window's y.
     */
    private val statusHeight by lazy { CommonUtils.dpToPx(this, 25f) }
    private val buttonGroup by lazy { SpritePanel(context) }
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var attached = false
    private var locked = false
    private var buttonCount = 0
    /**
     * Holds the button edge length in pixels; onMeasure multiplies it by buttonCount.
     */
    private var buttonSize = 0
    private var isSmartCleanEnable = false
    /**
     * Only redraws the view, after the five-second delay.
     */
    private val hideRunnable = Runnable { invalidate() }

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        addView(buttonGroup)
        loadSettings()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        hideHandler.postDelayed(hideRunnable, 5_000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        hideHandler.removeCallbacks(hideRunnable)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        (0 until childCount).map { getChildAt(it) }
            .forEach { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
    }

    private fun loadSettings(){
        // A bitmask: bit 1 is back, bit 2 is home and bit 4 is recent, so the default of 7 shows
        // all three.
        val buttonStyle =
            PreferenceUtils.getPreference<Int>(context, "button_style", (4 + 2 + 1));
        val button_orientation =
            PreferenceUtils.getPreference<Int>(context, "button_orientation", (LinearLayout.VERTICAL))
        val show_back = ((buttonStyle and 1) != 0);
        val show_home = ((buttonStyle and 2) != 0);
        val show_recent = ((buttonStyle and 4) != 0);
        buttonGroup.setOrientation(button_orientation)
        // Counts the set style bits plus smart clean; for example, style 5 with smart clean on
        // gives back, recent and clean, which is 3.
        buttonCount =
            (if (show_back) 1 else 0) + (if (show_home) 1 else 0) + (if (show_recent) 1 else 0) + (if (isSmartCleanEnable) 1 else 0)
        buttonSize =
            CommonUtils.dpToPx(this, PreferenceUtils.getPreference<Int>(context, "button_size", 35).toFloat())
        buttonGroup.setVisibilities(show_back, show_home, show_recent, isSmartCleanEnable)

        // Needed so that onMeasure runs again with the new count and size.
        requestLayout()
    }

    fun setSmartCleanEnable(smartCleanEnable: Boolean) {
        LogUtils.logDebug("sprite_manager", "setSmartCleanEnable: $smartCleanEnable   ->$isSmartCleanEnable")
        // Refreshes the panel even when the flag is unchanged; settings are reloaded only when it
        // changes.
        buttonGroup.refresh()
        if (smartCleanEnable == isSmartCleanEnable) {
            return
        }
        isSmartCleanEnable = smartCleanEnable
        loadSettings()
    }

    fun refresh() {
        loadSettings()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val buttonOrientation=PreferenceUtils.getPreference<Int>(context, "button_orientation", (LinearLayout.VERTICAL))
        // In vertical mode with 3 buttons of 35 dp, the view is 35 dp wide and 105 dp tall;
        // horizontal mode swaps the two.
        val width = if(buttonOrientation==LinearLayout.VERTICAL) buttonSize else buttonCount * buttonSize
        val height = if(buttonOrientation==LinearLayout.VERTICAL) buttonCount * buttonSize else buttonSize
        setMeasuredDimension(width, height)
        // ORs each pixel size with the EXACTLY mode to build exact specs, so the panel fills the
        // whole view.
        buttonGroup.measure(
            width or MeasureSpec.EXACTLY,
            height or MeasureSpec.EXACTLY
        )
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                handleTouchDown(ev)
                // Lock state is read once per gesture, at touch down, and applies to the move and
                // up events that follow.
                locked = SettingsPrefs.getSettings(context).getBoolean("lock_position", false)
            }
            MotionEvent.ACTION_UP -> handleTouchUp(ev)
            MotionEvent.ACTION_MOVE -> {
                if(locked){
                    return false
                }
                handleTouchMove(ev)
            }
        }
        // Returns true once a drag has started, which takes the rest of the gesture away from the
        // buttons.
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When locked, this view does not consume the event.
        if (locked) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> handleTouchDown(event)
            MotionEvent.ACTION_UP -> handleTouchUp(event)
            MotionEvent.ACTION_MOVE -> {
                if(locked){
                    return false
                }
                handleTouchMove(event)
            }
        }
        return true
    }




    private fun handleTouchDown(event: MotionEvent) {
        dragging = false
        downX = event.x
        downY = event.y
        // Cancels any pending redraw while a finger is down.
        hideHandler.removeCallbacks(hideRunnable)
        invalidate()
    }

    private fun handleTouchUp(event: MotionEvent) {
        // rawX minus the touch offset is the window x the finger would give; for example, rawX 300
        // and downX 20 give 280.
        val touchX: Float = event.rawX - downX
        // Cleared before the lock check, so the touch offsets are reset even when the position is
        // locked.
        downX = -1F
        downY = -1F
        if(locked){
            return
        }
        val attached_to_edge=SettingsPrefs.getSettings(context).getBoolean("attached_to_edge", true)

        // With a width of 100 and touchX 280, centerX is 330; on a 1080-pixel display, 330 is
        // below 540, so the window goes to the left edge.
        val centerX = width / 2 + touchX

        val params = layoutParams as WindowManager.LayoutParams
        val position = floatArrayOf(params.x.toFloat(), params.y.toFloat())
        var valueAnimator: ValueAnimator
        val defaultPosition:Int
        // Saves the side and the y position before the edge setting is checked, so both are saved
        // even when no snap follows.
        if (centerX < windowManager.defaultDisplay.width / 2) {
            valueAnimator = ValueAnimator.ofFloat(position[0], 0f)
            defaultPosition=position[1].toInt()
            saveDefaultPosition(defaultPosition,true)
        } else {
            valueAnimator = ValueAnimator.ofFloat(position[0], windowManager.defaultDisplay.width.toFloat())
            defaultPosition=position[1].toInt()
            saveDefaultPosition(defaultPosition,false)
        }
        // When edge snapping is off, the window stays where it was dropped and no redraw is
        // scheduled.
        if(!attached_to_edge){
            return
        }
        valueAnimator.duration = 300
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener {
            setWindowX(it.animatedValue as Float)
        }
        valueAnimator.start()
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, 5_000)
    }







    private fun handleTouchMove(event: MotionEvent) {
        val xOffset: Int = abs(event.x - downX).toInt()
        val yOffset: Int = abs(event.y - downY).toInt()
        if (!dragging) {
            // Movement must reach twice the system touch slop on either axis before it counts as a
            // drag.
            if (xOffset >= touchSlop * 2 || yOffset >= touchSlop * 2) {
                // Stops a child button's long press from firing once the gesture turns into a
                // drag.
                cancelLongPress()
                dragging = true
            }
        }
        if (dragging) {
            val params = layoutParams as WindowManager.LayoutParams
            val mY = (event.rawY - downY - statusHeight).toInt()
            // Subtracting the touch offset keeps the finger at the same spot inside the view while
            // the window moves.
            params.x = (event.rawX - downX).toInt()
            params.y = mY
            windowManager.updateViewLayout(this, params)
        }
    }
    private fun setWindowX(x:Float) {
        val params = layoutParams as WindowManager.LayoutParams
        params.x = x.toInt()
        // The animation can outlast the window, so the layout is only pushed while the view is
        // attached.
        if(attached) {
            windowManager.updateViewLayout(this, params)
        }
    }
    fun setButtonForegroundColor(colorInt: Int) {
        buttonGroup.setChildColor(colorInt)
    }
    fun setButtonBackgroundColor(colorInt: Int) {
        buttonGroup.setBackgroundColor(colorInt)
    }
    // A negative stored value marks the right edge.
    private fun saveDefaultPosition(default_position: Int, left_side:Boolean) {
        // For example, a y of 400 on the right edge is stored as -400; a y of 0 stores 0 for
        // either side.
        PreferenceUtils.putPreferences(context, "default_position" to (if(!left_side) -default_position else default_position))
    }

    /**
     * Snaps the window from its current position without a touch, and ignores the attached_to_edge
     * setting.
     */
    fun snapToEdge() {
        val params = layoutParams as WindowManager.LayoutParams
        val position = floatArrayOf(params.x.toFloat(), params.y.toFloat())
        var valueAnimator: ValueAnimator
        val defaultPosition:Int
        // Uses the window's current x plus half the view width as the centre, instead of a finger
        // position.
        if ((position[0]+width/2) < windowManager.defaultDisplay.width / 2) {
            valueAnimator = ValueAnimator.ofFloat(position[0], 0f)
            defaultPosition=position[1].toInt()
            saveDefaultPosition(defaultPosition,true)
        } else {
            valueAnimator = ValueAnimator.ofFloat(position[0], windowManager.defaultDisplay.width.toFloat())
            defaultPosition=position[1].toInt()
            saveDefaultPosition(defaultPosition,false)
        }
        downX = -1F
        downY = -1F
        valueAnimator.duration = 300
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener {
            setWindowX(it.animatedValue as Float)
        }
        valueAnimator.start()
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, 5_000)
    }
}
