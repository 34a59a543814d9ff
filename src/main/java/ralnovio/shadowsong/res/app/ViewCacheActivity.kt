/*
 * Stores findViewById results by id in a map created on first use, so a repeated lookup of the
 * same id returns the stored view.
 */
package ralnovio.shadowsong.res.app

import android.view.View
import java.util.HashMap

abstract class ViewCacheActivity : androidx.appcompat.app.AppCompatActivity() {

    private var viewCache: HashMap<Int, View>? = null

    fun findCachedView(resId: Int): View? {
        val cache: HashMap<Int, View> = this.viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[resId] ?: findViewById<View>(resId).also { cache[resId] = it }
    }
}
