/*
 * Saves the edge-attachment switch state. When the switch turns on while the floating sprite is
 * showing, it snaps the sprite to the screen edge at once. Turning it off only stores false.
 */
package assistive.touch.backspace.backbutton.main

import android.content.Context
import android.widget.CompoundButton
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.PreferenceUtils

internal class AdhereListener(private val context: Context) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceUtils.setPreference(context, "attached_to_edge" to isChecked)
        if (isChecked && SpriteManager.getInstance(context).isShowing()) {
            SpriteManager.getInstance(context).spriteView.snapToEdge()
        }
    }
}
