/*
 * Base for the square panel buttons. At construction it reads colours and the margin ratio from
 * SettingsPrefs and sets a pressed-state background. It measures itself as a square whose side is
 * the offered width, and it vibrates on click when vibrate_enable allows. Subclasses call
 * configurePaint in onDraw and size their shape from buttonSize, marginRatio and strokeWidth.
 * refresh and setPaintColor change that shared state and invalidate, so the next draw picks it up.
 */
package assistive.touch.backspace.backbutton.sprite.buttons

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import ralnovio.shadowsong.res.app.SettingsPrefs

abstract class BaseButton(context: Context) : ViewGroup(context), View.OnClickListener {

    protected var mPath: Path? = null
    /**
     * The paint is created on first use. configurePaint resets it before each draw, so the stroke
     * width set here does not survive.
     */
    protected val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            strokeWidth = CommonUtils.dpToPx(this@BaseButton, 2f).toFloat()
        }
    }

    private var foregroundColor: Int = 0
    protected var strokeWidth = 0
    protected var marginRatio = 0f
    /**
     * Side length in pixels, set only in onMeasure. It is 0 before the first measure, so any shape
     * drawn earlier has no size.
     */
    protected var buttonSize = 0

    init {
        loadPreferences()
    }

    private fun loadPreferences() {
        val prefs: SharedPreferences = SettingsPrefs.getSettings(context)
        foregroundColor = prefs.getInt("foreground_color", 0xff6386ce.toInt())
        marginRatio = prefs.getFloat("button_margin", 0.5f)

        val touchColor = prefs.getInt("touched_color", 0x3FA3A3A3)
        background = createPressedBackground(touchColor)

        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        strokeWidth = CommonUtils.dpToPx(this, 2f)
        setOnClickListener(this)
    }

    private fun createPressedBackground(color: Int): StateListDrawable {
        return StateListDrawable().apply {
            // StateListDrawable uses the first matching entry, so the pressed entry must come
            // before the empty state set, which matches any state.
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(color))
            addState(IntArray(0), ColorDrawable(Color.TRANSPARENT))
        }
    }

    protected fun configurePaint() {
        // reset() clears every setting, so all stroke settings are applied again; the colour is the
        // preference colour, or the one from setPaintColor until the next refresh.
        paint.reset()
        paint.apply {
            isAntiAlias = true
            color = foregroundColor
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@BaseButton.strokeWidth.toFloat()
        }
    }

    /**
     * Reloads the colours, pressed background and margin ratio, but not strokeWidth, then redraws.
     */
    open fun refresh() {
        val prefs = SettingsPrefs.getSettings(context)
        foregroundColor = prefs.getInt("foreground_color", 0xff6386ce.toInt())
        paint.color = foregroundColor

        val touchColor = prefs.getInt("touched_color", 0x3FA3A3A3)
        background = createPressedBackground(touchColor)
        marginRatio = prefs.getFloat("button_margin", 0.5f)
        invalidate()
    }

    fun setPaintColor(color: Int) {
        foregroundColor = color
        paint.color = color
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        //no-op
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the width is read, so a width of 120 px yields a 120×120 view whatever the height
        // spec says.
        val size = MeasureSpec.getSize(widthMeasureSpec)
        buttonSize = size
        setMeasuredDimension(size, size)
        // Children get the width spec for both axes, so they are measured square too. The no-op
        // onLayout does not place them, so a subclass with children must lay them out itself.
        measureChildren(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onClick(v: View) {
        if (PreferenceUtils.getPreference(context, "vibrate_enable", true)) {
            CommonUtils.vibrate(context)
        }
    }
}
