/*
 * Shows a fixed smart-clean icon, centred in an AppCompatImageView that fills the button, and on
 * click opens MasterActivity with the smart_clean extra set. The image view is the only child.
 * BaseButton's onLayout leaves children unplaced, so this class lays the view out over the whole
 * measured square. refresh re-applies the icon after the base class reloads preferences.
 */
package assistive.touch.backspace.backbutton.sprite.buttons

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import assistive.touch.backspace.backbutton.ad.MasterActivity
import assistive.touch.backspace.backbutton.util.LogUtils
import com.assistivetouch.backspace.back.button.R

class ImageButton(context: Context) : BaseButton(context) {

    private val imageView: AppCompatImageView by lazy {
        AppCompatImageView(context)
    }
    private var background: Drawable? = null

    init {
        setupImageView()
    }

    /**
     * The smart-clean slot: opens the boost screen in smart-clean mode.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        // NEW_TASK lets the activity start from this view's context even when that context is not
        // an Activity.
        context.startActivity(Intent(context, MasterActivity::class.java)
            .putExtra("smart_clean", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The child fills the square that BaseButton.onMeasure set from the width.
        imageView.layout(0, 0, measuredWidth, measuredHeight)
    }

    override fun refresh() {
        LogUtils.logDebug("action_button", "invalidateButton")
        super.refresh()
        updateImage()
    }

    private fun setupImageView(){
        updateImage()
        // CENTER draws the icon at its own size without scaling it.
        imageView.scaleType = ImageView.ScaleType.CENTER
        addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun updateImage() {
        imageView.setImageResource(R.drawable.ic_smart_clean)
    }
}
