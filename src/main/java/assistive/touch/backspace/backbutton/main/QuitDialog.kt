package assistive.touch.backspace.backbutton.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.assistivetouch.backspace.back.button.R
import ralnovio.shadowsong.res.app.BaseFragment

class QuitDialog : BaseFragment() {
    /**
     * Touches outside the dialog don't close it. Cancel only dismisses, while Quit dismisses and
     * then finishes r() if it is non-null.
     */
    override fun c(savedInstanceState: Bundle?): Dialog {
        val view =
            LayoutInflater.from(p()).inflate(R.layout.dialog_main_back, null, false)
        val dialog = Dialog(p()!!)
        dialog.setContentView(view)

        val templateLayout =
            dialog.findViewById<FrameLayout>(R.id.quit_ad_container)
        dialog.setCanceledOnTouchOutside(false)
        val txtQuit = dialog.findViewById<TextView>(R.id.txtQuit)
        val txtCancel = dialog.findViewById<TextView>(R.id.txtCancel)
        txtCancel.setOnClickListener(DismissClickListener(dialog))
        txtQuit.setOnClickListener {
            dialog.dismiss()
            r()?.finish()
        }

        return dialog
    }

    override fun f() {
        super.f()

    }

    /**
     * Holds the dialog it closes, so it dismisses exactly that instance.
     */
    class DismissClickListener(private val dialog: Dialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }

    }
}
