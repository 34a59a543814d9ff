package ralnovio.shadowsong.res.app

import android.view.View
import java.util.HashMap

abstract class ViewCacheFragment : androidx.fragment.app.Fragment(){
    private var viewCache: HashMap<Int, View>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun findCachedView(resId: Int): View? {
        val cache: HashMap<Int, View> = this.viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // While view is null, this returns null and caches nothing, so a later lookup searches
        // again.
        return cache[resId] ?: view?.findViewById<View>(resId)?.also { cache[resId] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
