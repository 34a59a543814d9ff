/*
 * Strokes a centred circle sized from marginRatio and, on click, asks SpriteManager to go home
 * once ensureAccessibilityEnabled returns true.
 */
package assistive.touch.backspace.backbutton.sprite.buttons

import android.content.Context
import android.graphics.Canvas
import android.view.View
import assistive.touch.backspace.backbutton.sprite.SpriteManager

class CircleButton(context: Context) : BaseButton(context) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawCircle(canvas)
    }

    private fun drawCircle(canvas: Canvas) {
        configurePaint()

        // The integer half is taken first. Size 100 with ratio 0.5 gives 25, and ratio 1.0 gives
        // 50; with a stroke of 6 the check below lowers that 50 to 47 so the stroke fits.
        var radius = (buttonSize / 2 * marginRatio).toInt()

        if (radius * 2 + strokeWidth > buttonSize) {
            radius = ((buttonSize - strokeWidth) / 2).toInt()
        }

        val center = buttonSize / 2
        canvas.drawCircle(center.toFloat(), center.toFloat(), radius.toFloat(), paint)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val ctx = v.context

        if (SpriteManager.getInstance(ctx).ensureAccessibilityEnabled()) {
            SpriteManager.getInstance(ctx).goHome()
        }
    }
}
