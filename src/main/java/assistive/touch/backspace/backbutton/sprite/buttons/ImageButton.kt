package assistive.touch.backspace.backbutton.sprite.buttons

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import assistive.touch.backspace.backbutton.util.LogUtils

class ImageButton(context: Context) : BaseButton(context) {

    private val imageView: AppCompatImageView by lazy {
        AppCompatImageView(context)
    }
    private var background: Drawable? = null

    init {
        resetState()
    }

    /**
     * This does not call super, so this button never vibrates and does nothing on a click.
     */
    override fun onClick(view: View) {
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The image fills the whole square measured by BaseButton.
        imageView.layout(0, 0, measuredWidth, measuredHeight)
    }

    override fun refresh() {
        LogUtils.logDebug("action_button", "invalidateButton")
        // Base refresh runs first so the colours and background are current before the image
        // updates.
        super.refresh()
        updateImage()
    }

    private fun resetState(){
        updateImage()
        // CENTER draws the image unscaled in the middle of the square.
        imageView.scaleType = ImageView.ScaleType.CENTER
        addView(imageView, ViewGroup.LayoutParams(-1, -1))
    }

    private fun updateImage() {
    }
}
