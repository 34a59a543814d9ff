package ralnovio.shadowsong.res.app

import android.view.View
import java.util.HashMap

abstract class ViewCacheFragment : androidx.e.a.d(){
    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(resId: Int): View? {
        val cache: HashMap<Int, View> = this.viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // While G() is null, this returns null and caches nothing, so a later lookup searches
        // again.
        return cache[resId] ?: G()?.findViewById<View>(resId)?.also { cache[resId] = it }
    }

    override fun f() {
        super.f()
        clearViewCache()
    }
}
