/*
 * Asks for the draw-over-other-apps permission in a borderless dialog and, when its grant text is
 * tapped, opens the system overlay settings page for this app's package and closes itself. The
 * fragment is its own click listener, wired up in onCreateDialog. The settings result goes to the
 * hosting activity rather than to this fragment, because startActivityForResult is called on
 * activity.
 */
package assistive.touch.backspace.backbutton.main

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.assistivetouch.backspace.back.button.R
import ralnovio.shadowsong.res.app.BaseFragment

class OverlayPermissionDialog : BaseFragment(), View.OnClickListener {

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): Dialog {
        val dialog = Dialog(context!!)
        // A transparent window background leaves only the inflated layout visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.layout_grant_dialog)
        dialog.setCanceledOnTouchOutside(false)

        val txtGrant = dialog.findViewById<View>(R.id.txtGrant)
        txtGrant.setOnClickListener(this)

        return dialog
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onClick(view: View) {
        if (view.id == R.id.txtGrant) {
            val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${context!!.packageName}"))
            // 4000 must match SpriteActivity.onActivityResult. If activity is null, no screen
            // opens, but dismiss() still runs.
            activity?.startActivityForResult(intent, 4000)

            dismiss()
        }
    }

}
