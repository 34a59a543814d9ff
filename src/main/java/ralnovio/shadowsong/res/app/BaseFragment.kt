package ralnovio.shadowsong.res.app

import java.util.HashMap

abstract class BaseFragment : androidx.e.a.c() {

    // Cache of views keyed by id
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Every call to f() empties the cache, and the map is kept for reuse.
     */
    override fun f() {
        super.f()
        clearViewCache2()
    }

    fun clearViewCache2() {
        viewCache?.clear()
    }
}
