/*
 * Stores the vibration switch state under the "vibrate_enable" preference key, and the floating
 * sprite is not refreshed.
 */
package assistive.touch.backspace.backbutton.main

import android.content.Context
import android.widget.CompoundButton
import assistive.touch.backspace.backbutton.util.PreferenceUtils

internal class VibrateListener(private val context: Context) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceUtils.setPreference(context, "vibrate_enable" to isChecked)
    }
}
