/*
 * Rebuilds the button-style bit mask from the back, home and recents check boxes whenever any one
 * of them changes, then stores it and refreshes the floating sprite. The mask is never allowed to
 * fall to zero.
 */
package assistive.touch.backspace.backbutton.main

import android.content.Context
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.PreferenceUtils
import ralnovio.shadowsong.res.ResourceIds

internal class ButtonStyleListener(private val box: AppCompatCheckBox, private val fragment: SpriteFragment, private val context: Context) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Reads all three boxes instead of using isChecked alone, so the mask covers the whole
        // set: back and recents checked gives 1 or 4 = 5.
        val style = (if ((fragment.findCachedView(ResourceIds.Id.checkBack) as AppCompatCheckBox).isChecked) 1 else 0)
            .or(if ((fragment.findCachedView(ResourceIds.Id.checkHome) as AppCompatCheckBox).isChecked) 2 else 0)
            .or(if ((fragment.findCachedView(ResourceIds.Id.checkRecents) as AppCompatCheckBox).isChecked) 4 else 0)
        // At least one button has to stay selected
        if (style == 0) {
            // Checking the box again fires this listener a second time with a nonzero mask, and
            // that call saves and refreshes as usual.
            box.isChecked = true
            return
        }
        PreferenceUtils.setPreference(context, "button_style" to style)
        SpriteManager.getInstance(context).spriteView.refresh()
    }
}
