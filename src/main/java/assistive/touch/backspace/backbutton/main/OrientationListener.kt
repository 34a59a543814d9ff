/*
 * Maps the checked id of the orientation radio group to a LinearLayout orientation constant,
 * stores it as "button_orientation", then refreshes the floating sprite.
 */
package assistive.touch.backspace.backbutton.main

import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioGroup
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import com.assistivetouch.backspace.back.button.R

internal class OrientationListener(private val context: Context) : RadioGroup.OnCheckedChangeListener{
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radioHorizontal -> PreferenceUtils.setPreference(context, "button_orientation" to LinearLayout.HORIZONTAL)
            R.id.radioVertical -> PreferenceUtils.setPreference(context, "button_orientation" to LinearLayout.VERTICAL)
        }
        // The refresh runs even for an id matching neither button, in which case the stored
        // orientation stays as it was.
        SpriteManager.getInstance(context).spriteView.refresh()
    }
}
