/*
 * Draws a left-pointing triangle inside a square BaseButton and, on click, either opens
 * RateActivity or asks SpriteManager to go back. onDraw rebuilds the mPath it shares with
 * BaseButton from buttonSize, marginRatio and strokeWidth. BaseButton fills those from preferences
 * and onMeasure, and configurePaint sets up the paint before the path is stroked.
 */
package assistive.touch.backspace.backbutton.sprite.buttons

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Path
import android.view.View
import assistive.touch.backspace.backbutton.rate.RateActivity
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.CommonUtils
import ralnovio.shadowsong.res.app.SettingsPrefs
import kotlin.math.cos

class BackArrowButton(context: Context) : BaseButton(context) {

    private var lastButtonSize = 0
    private var lastArrowLength = 0
    private var arrowLength = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateArrowPath()
        drawArrow(canvas)
    }

    private fun drawArrow(canvas: Canvas) {
        updateArrowPath()
        configurePaint()
        canvas.drawPath(mPath!!, paint)
    }

    private fun updateArrowPath() {
        if (mPath == null) {
            mPath = Path()
        }

        // Side length of the triangle: a buttonSize of 100 with marginRatio 0.5 gives 50. It is
        // capped so the stroke still fits inside the view.
        arrowLength = (buttonSize * marginRatio).toInt()

        if (arrowLength > buttonSize - strokeWidth) {
            arrowLength = (buttonSize - strokeWidth).toInt()
        }

        // Rebuild the triangle only when the size or the arrow length changed
        if (buttonSize != lastButtonSize || lastArrowLength != arrowLength) {
            lastButtonSize = buttonSize
            lastArrowLength = arrowLength

            val center = buttonSize / 2
            mPath!!.reset()
            // Horizontal depth of the triangle is the side times cos 30°, so 50 gives 43. With
            // size 100 the points are (28,50), (71,25) and (71,75), centred across the view.
            val offsetX = (arrowLength * cos(Math.PI / 6.0)).toInt()

            val startX = (buttonSize - offsetX) / 2
            val endX = startX + offsetX

            mPath!!.apply {
                moveTo(startX.toFloat(), center.toFloat())
                lineTo(endX.toFloat(), (center - arrowLength / 2).toFloat())
                lineTo(endX.toFloat(), (center + arrowLength / 2).toFloat())
                lineTo(startX.toFloat(), center.toFloat())
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val ctx = context
        if (CommonUtils.shouldShowRateDialog(ctx)) {
            // The click still vibrates through super, but the back action is replaced by the rate
            // screen here, and click_rate is stored as true before that screen starts.
            SettingsPrefs.getSettings(ctx).edit()
                .putBoolean("click_rate", true)
                .apply()

            val intent = Intent(ctx, RateActivity::class.java).apply {
                // NEW_TASK allows the start from a non-Activity context, and CLEAR_TASK with it
                // clears any existing task of that activity first.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            ctx.startActivity(intent)
        } else {
            // goBack runs only when ensureAccessibilityEnabled returns true.
            if (SpriteManager.getInstance(v.context).ensureAccessibilityEnabled()) {
                SpriteManager.getInstance(v.context).goBack()
            }
        }
    }

    companion object {
        private const val BUTTON_TYPE = "button"
    }
}
