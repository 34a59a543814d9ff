package assistive.touch.backspace.backbutton.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.assistivetouch.backspace.back.button.R
import ralnovio.shadowsong.res.app.BaseFragment

class AccessibilityDialog : BaseFragment() {

    /**
     * The negative button has a null listener, so it only closes the dialog. The positive button
     * passes the accessibility settings intent to startActivity().
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.accessibility_service_title)
        builder.setMessage(R.string.setup_accessibility_message_new)

        builder
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.to_enable, DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    startActivity(intent)
                })

        return builder.create()
    }

}
