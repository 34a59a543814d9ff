/*
 * Holds the back, home, recents and smart-clean buttons in a LinearLayout, each with weight 1 so
 * the visible ones share the space equally, over a background colour read from preferences.
 * Callers toggle buttons with setVisibilities, which also refreshes all four and re-reads the
 * background. refresh touches only the image button, and setChildColor recolours only the three
 * buttons drawn with paint.
 */
package assistive.touch.backspace.backbutton.sprite.buttons

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import assistive.touch.backspace.backbutton.util.PreferenceUtils

class SpritePanel(context: Context) : LinearLayout(context) {

    private var arrowButton: BackArrowButton? = null
    private var circleButton: CircleButton? = null
    private var squareButton: SquareButton? = null
    private var imageButton: ImageButton? = null

    init {
        setupViews()
    }

    private fun setupViews() {
        // Children are added in the order back, home, recents, smart clean, which is also their
        // order on screen.
        arrowButton = BackArrowButton(context).also {
            addView(it, createLayoutParams())
        }
        circleButton = CircleButton(context).also {
            addView(it, createLayoutParams())
        }
        squareButton = SquareButton(context).also {
            addView(it, createLayoutParams())
        }
        imageButton = ImageButton(context).also {
            addView(it, createLayoutParams())
        }
        updateBackground()
    }

    private fun updateBackground() {
        // The default of 0 is a fully transparent colour.
        setBackgroundColor(PreferenceUtils.getPreference(context, "background_color", 0))
    }

    /**
     * A hidden button uses GONE so the rest take its space. The image button is the smart-clean
     * slot, shown by showSmartClean.
     */
    fun setVisibilities(showBack: Boolean, showHome: Boolean, showRecents: Boolean, showSmartClean: Boolean) {
        arrowButton?.visibility = if (showBack) View.VISIBLE else View.GONE
        circleButton?.visibility = if (showHome) View.VISIBLE else View.GONE
        squareButton?.visibility = if (showRecents) View.VISIBLE else View.GONE
        imageButton?.visibility = if (showSmartClean) View.VISIBLE else View.GONE

        // Every button reloads its preferences here, whether it is visible or not.
        arrowButton?.refresh()
        circleButton?.refresh()
        squareButton?.refresh()
        imageButton?.refresh()

        updateBackground()
    }

    fun refresh() {
        imageButton?.refresh()
    }

    private fun createLayoutParams(): LayoutParams {
        // With MATCH_PARENT and equal weights, each visible child ends up with an equal share. For
        // example, three visible buttons each get a third of the panel's length.
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
    }

    /**
     * ImageButton never draws with paint, so it is skipped.
     */
    fun setChildColor(color: Int) {
        arrowButton?.setPaintColor(color)
        circleButton?.setPaintColor(color)
        squareButton?.setPaintColor(color)
    }
}
