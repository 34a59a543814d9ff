/*
 * Builds the exit confirmation dialog, which can also carry a native ad. setAd must be called
 * before the dialog is shown, since onCreateDialog reads the ad only once while building the view,
 * so an ad set later is not displayed. SpriteActivity hands it the third ad it loaded.
 */
package assistive.touch.backspace.backbutton.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import assistive.touch.backspace.backbutton.ad.AdViewUtils
import com.assistivetouch.backspace.back.button.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import ralnovio.shadowsong.res.app.BaseFragment

class QuitDialog : BaseFragment() {
    private var ad: UnifiedNativeAd? = null

    fun setAd(ad: UnifiedNativeAd) {
        this.ad = ad
    }

    /**
     * Touches outside the dialog don't close it. Cancel only dismisses, while Quit dismisses and
     * then finishes activity if it is non-null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_main_back, null, false)
        // context!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(context!!)
        dialog.setContentView(view)

        val templateLayout =
            dialog.findViewById<FrameLayout>(R.id.quit_ad_container)
        // With no ad set, quit_ad_container keeps only what the layout inflates into it.
        ad?.let { AdViewUtils.showNativeAd(templateLayout, it) }
        dialog.setCanceledOnTouchOutside(false)
        val txtQuit = dialog.findViewById<TextView>(R.id.txtQuit)
        val txtCancel = dialog.findViewById<TextView>(R.id.txtCancel)
        txtCancel.setOnClickListener(DismissClickListener(dialog))
        txtQuit.setOnClickListener {
            dialog.dismiss()
            activity?.finish()
        }

        return dialog
    }

    /**
     * Holds the dialog it closes and is used for Cancel, so it never touches the activity.
     */
    class DismissClickListener(private val dialog: Dialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }

    }
}
