package assistive.touch.backspace.backbutton.main

import android.content.Context
import android.widget.RadioGroup
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import com.assistivetouch.backspace.back.button.R

internal class OrientationListener(private val context: Context) : RadioGroup.OnCheckedChangeListener{
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // 0 = horizontal, 1 = vertical
        when (checkedId) {
            R.id.radioHorizontal -> PreferenceUtils.setPreference(context, "button_orientation" to 0)
            R.id.radioVertical -> PreferenceUtils.setPreference(context, "button_orientation" to 1)
        }
        SpriteManager.getInstance(context).spriteView.refresh()
    }
}
