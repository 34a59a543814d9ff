/*
 * Strokes a centred square sized from marginRatio and, on click, asks SpriteManager to show
 * recents once ensureAccessibilityEnabled returns true.
 */
package assistive.touch.backspace.backbutton.sprite.buttons

import android.content.Context
import android.graphics.Canvas
import android.view.View
import assistive.touch.backspace.backbutton.sprite.SpriteManager

class SquareButton(context: Context) : BaseButton(context) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        configurePaint()
        drawSquare(canvas)
    }

    private fun drawSquare(canvas: Canvas) {
        // Size 100 with ratio 0.5 gives a side of 50, so the rectangle spans 25 to 75 on both
        // axes. The cap below keeps the stroke inside the view.
        var squareSize = (marginRatio * buttonSize).toInt()

        if (squareSize > buttonSize - strokeWidth) {
            squareSize = (buttonSize - strokeWidth).toInt()
        }

        val center = buttonSize / 2
        val halfSize = squareSize / 2
        val left = (center - halfSize).toFloat()
        // The view is square, so top and bottom reuse the x values.
        val top = left
        val right = (center + halfSize).toFloat()
        val bottom = right

        canvas.drawRect(left, top, right, bottom, paint)
    }

    override fun onClick(v: View) {
        super.onClick(v)

        if (SpriteManager.getInstance(context).ensureAccessibilityEnabled()) {
            SpriteManager.getInstance(context).showRecents()
        }
    }
}
