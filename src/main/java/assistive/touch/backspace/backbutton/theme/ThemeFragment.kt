/*
 * Lets the user set the floating button's foreground, background and touch colors, its size and
 * its margin, all stored in SettingsPrefs. loadSettings reads each value with a default, paints
 * the three swatches, positions the two seek bars and wires every listener; each later change
 * writes a preference and then calls spriteView.refresh(). Color choices go through a b_2.a call
 * chain whose "ok" callback saves the color, refreshes and repaints its swatch, while "cancel"
 * only refreshes. LoadDefaultDialog calls back into resetToDefaults through its target fragment,
 * and vipReceiver hides the adPlaceHolder frame when "action_become_vip" arrives.
 */
package assistive.touch.backspace.backbutton.theme

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import assistive.touch.backspace.backbutton.main.CachedViewFragment
import assistive.touch.backspace.backbutton.sprite.SpriteManager
import assistive.touch.backspace.backbutton.util.putPreferences

import com.a.a.a.a_2
import com.a.a.a.b_2
import com.a.a.c_2
import com.a.a.e
import com.assistivetouch.backspace.back.button.R

import ralnovio.shadowsong.res.app.BaseFragment
import ralnovio.shadowsong.res.app.SettingsPrefs

/**
 * Theme settings screen. Colors, size and margin are saved to SettingsPrefs and pushed to
 * spriteView through refresh after each change.
 */
class ThemeFragment : CachedViewFragment(), SeekBar.OnSeekBarChangeListener {


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_theme, container, false)

    /**
     * The fragment's view already exists at this point, so the view!! calls inside loadSettings do
     * not throw here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadSettings()
        // Registered here and unregistered in onDestroy(). Both calls must use the same vipReceiver
        // instance.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(vipReceiver, IntentFilter("action_become_vip"))
    }


    /**
     * onDestroy runs before the fragment detaches, so context!! still has a value when the
     * receiver is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Must stay paired with the registration in onActivityCreated(), or the receiver outlives this fragment.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(vipReceiver)
    }

    /**
     * The defaults here must match those in resetToDefaults and the pick methods, or a fresh
     * install and "load default" would show different values. It also runs again after a reset:
     * the seek bar listeners are then already attached, so setting their progress calls
     * onProgressChanged and writes size and margin a second time.
     */
    private fun loadSettings() {
        val settings = SettingsPrefs.getSettings(context)
        val color = settings.getInt("foreground_color", 0xff6386ce.toInt())
        val bgColor = settings.getInt("background_color", 0)
        val touchedColor = settings.getInt("touched_color", 0x3fa3a3a3)
        val size = settings.getInt("button_size", 35)
        val margin = settings.getFloat("button_margin", 0.5f)
        // setOnClickListener replaces any earlier listener, so rerunning this method adds no
        // duplicate handlers.
        view!!.findViewById<ImageView>(R.id.btnForegroundColorView).setImageDrawable(ColorDrawable(color))
        view!!.findViewById<ImageView>(R.id.btnForegroundColorView).setOnClickListener { pickForegroundColor() }
        view!!.findViewById<ImageView>(R.id.btnColorViewBackground).setImageDrawable(ColorDrawable(bgColor))
        view!!.findViewById<ImageView>(R.id.btnColorViewBackground).setOnClickListener { pickBackgroundColor() }

        view!!.findViewById<ImageView>(R.id.btnColorViewTouch).setImageDrawable(ColorDrawable(touchedColor))
        view!!.findViewById<ImageView>(R.id.btnColorViewTouch).setOnClickListener { pickTouchColor() }
        // Button size ranges over 10..80, margin over 0.2..1.0
        val seekButtonSize = view!!.findViewById<AppCompatSeekBar>(R.id.seekButtonSize)
        // The stored size is offset by 10, so the default 35 sits at progress 25. A stored value
        // outside 10..80 is clamped by the SeekBar to its ends.
        seekButtonSize.max = 70
        seekButtonSize.progress = size - 10
        seekButtonSize.setOnSeekBarChangeListener(this)
        val seekButtonMargin = view!!.findViewById<AppCompatSeekBar>(R.id.seekButtonMargin)
        // Margin progress is the stored fraction times 100 minus 20, so 0..80 covers 0.2..1.0.
        seekButtonMargin.max = 80
        // A margin of 0.5 gives 0.5 * 100 - 20 = 30. Math.round absorbs float error, so 0.57 gives 37.
        seekButtonMargin.progress = Math.round(margin * 100 - 20)
        seekButtonMargin.setOnSeekBarChangeListener(this)
        view!!.findViewById<AppCompatButton>(R.id.btnLoadDefault).setOnClickListener { showLoadDefaultDialog() }
    }

    /**
     * setTargetFragment is what lets LoadDefaultDialog find this fragment; its cast of
     * targetFragment to ThemeFragment depends on it.
     */
    private fun showLoadDefaultDialog() {
        val dialog = LoadDefaultDialog()
        dialog.setTargetFragment(this, 0)
        dialog.show(fragmentManager, LoadDefaultDialog::class.java.name)

    }

    /**
     * A property initializer runs when the fragment is constructed, so this receiver exists before
     * onActivityCreated registers it even though it is declared below.
     */
    private val vipReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action_become_vip" -> {
                    // Uses ?. so nothing happens if view or the placeholder is null when the
                    // broadcast arrives.
                    view?.findViewById<FrameLayout>(R.id.adPlaceHolder)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A nested rather than inner class, so it holds no reference to the fragment and reaches it
     * only through targetFragment. Kotlin lets it call the private resetToDefaults because it is
     * declared inside ThemeFragment. The null negative listener only dismisses the dialog.
     */
    class LoadDefaultDialog : BaseFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(context!!)
                    .setMessage(R.string.load_default_message)
                    .setNegativeButton(R.string.cancel,null)
                    .setPositiveButton(R.string.apply,
                            DialogInterface.OnClickListener { _, _ ->
                                (targetFragment as ThemeFragment).resetToDefaults()
                            })

                    .create()

        }
    }

    /**
     * Writes the defaults first, then loadSettings repaints the swatches and seek bars from them,
     * then refresh hands the stored values to spriteView.
     */
    private fun resetToDefaults() {
        context?.putPreferences("foreground_color" to 0xff6386ce.toInt(),
                "background_color" to 0,
                "touched_color" to 0x3fa3a3a3,
                "button_size" to 35,
                "button_margin" to 0.5f)

        loadSettings()
        SpriteManager.getInstance(context!!).spriteView.refresh()
    }

    /**
     * Receives NoOpColorListener, so the touch color does not reach spriteView until "ok" stores
     * it. "cancel" still calls refresh, as the other two pickers do.
     */
    private fun pickTouchColor() {
        val settings = SettingsPrefs.getSettings(context)
        val currentColor = settings.getInt("touched_color", 0x3fa3a3a3)
        b_2.a(context)
                .a(getString(R.string.touch_color))
                .a(currentColor)
                .a(c_2.a_2.FLOWER)
                .b(12)
                .a(NoOpColorListener)
                .a("ok", object : a_2 {
                    override fun a(dialog: DialogInterface?, selectedColor: Int, allColors: Array<Int>?) {
                        SettingsPrefs.getSettings(context).edit().putInt("touched_color", selectedColor).apply()
                        SpriteManager.getInstance(context!!).spriteView.refresh()
                        view!!.findViewById<ImageView>(R.id.btnColorViewTouch).setImageDrawable(ColorDrawable(selectedColor))
                    }


                })
                .a("cancel", DialogInterface.OnClickListener { _, _ ->
                    SpriteManager.getInstance(context!!).spriteView.refresh()
                }).a().show()
    }

    /**
     * fromUser is ignored, so programmatic progress changes save as well. Each step of a drag
     * writes a preference and refreshes spriteView at once.
     */
    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.seekButtonSize -> saveButtonSize(value)
            R.id.seekButtonMargin -> saveMargin(value)

        }
    }

    /**
     * Inverse of the mapping in loadSettings: progress 30 gives 0.01 * 50 = 0.5, 0 gives 0.2 and
     * 80 gives 1.0.
     */
    private fun saveMargin(value: Int) {
        context?.putPreferences("button_margin" to 0.01f * (20 + value))
        SpriteManager.getInstance(context!!).spriteView.refresh()
    }

    /**
     * Inverse of the offset in loadSettings: progress 25 gives 35, and 0..70 gives 10..80.
     */
    private fun saveButtonSize(value: Int) {
        context?.putPreferences("button_size" to (10 + value))
        SpriteManager.getInstance(context!!).spriteView.refresh()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //nothing
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //nothing

    }

    /**
     * Unlike the touch color, each color change is applied straight to spriteView while nothing is
     * stored, so "cancel" must call refresh to bring back the saved background.
     */
    private fun pickBackgroundColor() {
        val settings = SettingsPrefs.getSettings(context)
        val currentColor = settings.getInt("background_color", 0)
        b_2.a(context)
                .a(getString(R.string.background_color))
                .a(currentColor)
                .a(c_2.a_2.FLOWER)
                .b(12)
                .a(object : e {
                    // Applies the color to spriteView only; the preference is left unchanged until
                    // "ok".
                    override fun a(selectedColor: Int) {
                        SpriteManager.getInstance(context!!).spriteView.setButtonBackgroundColor(selectedColor)
                    }

                })
                .a("ok", object : a_2 {
                    override fun a(dialog: DialogInterface?, selectedColor: Int, allColors: Array<Int>?) {
                        // The color is saved first and the refresh runs after, so the refresh
                        // picks up the new value.
                        context?.putPreferences("background_color" to selectedColor)
                        SpriteManager.getInstance(context!!).spriteView.refresh()
                        view!!.findViewById<ImageView>(R.id.btnColorViewBackground).setImageDrawable(ColorDrawable(selectedColor))
                    }

                })
                // Restores the saved colors after the live preview
                .a("cancel", DialogInterface.OnClickListener { _, _ ->
                    SpriteManager.getInstance(context!!).spriteView.refresh()
                })
                .a().show()
    }

    /**
     * Works like pickBackgroundColor: the color is applied to spriteView on each change, is stored
     * only on "ok", and "cancel" calls refresh to restore the saved foreground.
     */
    private fun pickForegroundColor() {
        val settings = SettingsPrefs.getSettings(context)
        val currentColor = settings.getInt("foreground_color", 0xff6386ce.toInt())
        b_2.a(context)
                .a(getString(R.string.foreground_color))
                .a(currentColor).a(c_2.a_2.FLOWER).b(12)
                .a(object : e {
                    override fun a(selectedColor: Int) {
                        SpriteManager.getInstance(context!!).spriteView.setButtonForegroundColor(selectedColor)
                    }

                })
                .a("ok", object : a_2 {
                    override fun a(dialog: DialogInterface?, selectedColor: Int, allColors: Array<Int>?) {
                        // Saved before the refresh on the next line so that the refresh sees the
                        // new value, the same order pickBackgroundColor keeps.
                        SettingsPrefs.getSettings(context).edit().putInt("foreground_color", selectedColor).apply()
                        SpriteManager.getInstance(context!!).spriteView.refresh()
                        view!!.findViewById<ImageView>(R.id.btnForegroundColorView).setImageDrawable(ColorDrawable(selectedColor))
                    }

                })
                .a("cancel", DialogInterface.OnClickListener { _, _ ->
                    SpriteManager.getInstance(context!!).spriteView.refresh()
                })
                .a().show()
    }
}
