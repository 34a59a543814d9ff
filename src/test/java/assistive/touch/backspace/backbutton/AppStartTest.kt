/*
 * Checks start-up in a fixed order. Application start must request SpriteService; running that
 * service's start command must enqueue the unique config work and create the AdManager. Only after
 * that is the main screen opened and each tab selected in turn. For each tab, the page's view tree
 * is printed and the whole window is drawn into a PNG. A config server given as a system property
 * is stored and the network marked validated before the activity opens, so the screen's fetch can
 * run. The test then waits for the fetch to succeed.
 */
package assistive.touch.backspace.backbutton

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkManager
import assistive.touch.backspace.backbutton.ad.AdManager
import assistive.touch.backspace.backbutton.main.SpriteActivity
import assistive.touch.backspace.backbutton.main.SpritePagerAdapter
import assistive.touch.backspace.backbutton.sprite.SpriteService
import assistive.touch.backspace.backbutton.util.putPreferences
import com.assistivetouch.backspace.back.button.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ralnovio.shadowsong.res.app.SpriteApp
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start command: the app as a device starts it, then the main screen's two tabs
 * printed and saved as PNG screenshots under target/. With -Dconfig.server=URL the main
 * screen's config fetch goes to that server (the config server stand-in).
 */
@RunWith(ProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun appStartsServiceAndFetchAndMainScreenOpensWithTwoTabs() {
        val app = RuntimeEnvironment.getApplication() as SpriteApp
        // Takes the service start queued while the Application was created; the test fails if none
        // was queued.
        val request = shadowOf(app).nextStartedService
        assertEquals(SpriteService::class.java.name, request.component!!.className)
        // Builds the service from that same intent so onStartCommand sees its action and extras;
        // the arguments are flags 0 and start id 1.
        Robolectric.buildService(SpriteService::class.java, request).create().startCommand(0, 1)
        // Blocks for up to 5 s; exactly one entry must exist under the unique work name.
        val fetch = WorkManager.getInstance().getWorkInfosForUniqueWork("app_config_worker_id").get(5, TimeUnit.SECONDS)
        assertEquals(1, fetch.size)
        // getInstance only returns the current instance and never creates one. The runner clears
        // it before each test, so a non-null value means start-up created it.
        assertNotNull(AdManager.getInstance(app))
        val server = System.getProperty("config.server")?.also {
            app.putPreferences("config_server" to it)
            ConfigFetch.validateNetwork(app)
        }

        val activity = Robolectric.buildActivity(SpriteActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val pages = (pager.adapter as SpritePagerAdapter).pages
        assertEquals(2, pages.size)
        for ((index, tab) in listOf(R.id.radio_main, R.id.radio_theme).withIndex()) {
            activity.findViewById<View>(tab).performClick()
            // One second of looper time lets the pager settle on the page and lay it out before it
            // is printed and drawn.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            assertEquals(index, pager.currentItem)
            val page = pages[index].view!!
            println("== tab $index: ${activity.findViewById<TextView>(tab).text}")
            printViews(page, "  ")
            val root = activity.window.decorView
            // The bitmap takes the decor view's size. Native graphics mode makes draw() paint real
            // pixels into it.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/tab-$index.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        assertTrue(File("target/tab-1.png").length() > 0)
        if (server != null) {
            // Waits, with a 30 s limit, for one successful fetch before the "settings" preferences
            // that start with "ad_" are read.
            ConfigFetch.awaitSucceeded(1)
            println("== config from $server: " + app.getSharedPreferences("settings", 0).all.filterKeys { it.startsWith("ad_") })
        }
    }

    /**
     * Prints only views that have an id, as id name, class, any text in quotes and [on] or [off]
     * for checkable views. Children get the same indent, so the output is a flat list.
     */
    private fun printViews(view: View, indent: String) {
        if (view.id != View.NO_ID) {
            val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
            val checked = (view as? CompoundButton)?.let { if (it.isChecked) " [on]" else " [off]" } ?: ""
            println("$indent${view.resources.getResourceEntryName(view.id)}: ${view.javaClass.simpleName}$text$checked")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printViews(view.getChildAt(i), indent)
        }
    }
}
