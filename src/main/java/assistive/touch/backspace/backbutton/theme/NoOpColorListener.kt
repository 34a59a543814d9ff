package assistive.touch.backspace.backbutton.theme

import com.a.a.e

/**
 * Left empty so pickTouchColor saves only when "ok" is pressed.
 */
internal object NoOpColorListener : e {
    override fun a(color: Int) {
        // The touch color has no live preview
    }

}
