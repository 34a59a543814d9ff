package assistive.touch.backspace.backbutton.ad.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * The boost screen's ball: a circle filled from the bottom to the share set by setPercent.
 */
class BallView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ball = Path()
    private var percent = 0f

    /**
     * Takes a share from 0 to 1; 0.75 fills three quarters of the ball's height.
     */
    fun setPercent(percent: Float) {
        this.percent = percent.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        paint.color = 0xFFDDE6F5.toInt()
        canvas.drawCircle(cx, cy, radius, paint)
        ball.reset()
        ball.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(ball)
        paint.color = 0xFF6386CE.toInt()
        canvas.drawRect(cx - radius, cy + radius - 2 * radius * percent, cx + radius, cy + radius, paint)
        canvas.restore()
    }
}
