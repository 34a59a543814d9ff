package ralnovio.shadowsong.res.app

import java.util.HashMap

abstract class BaseFragment : androidx.fragment.app.DialogFragment() {

    // Cache of views keyed by id
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Every call to onDestroyView() empties the cache, and the map is kept for reuse.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
