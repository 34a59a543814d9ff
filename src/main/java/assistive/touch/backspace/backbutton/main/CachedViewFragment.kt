package assistive.touch.backspace.backbutton.main

import ralnovio.shadowsong.res.app.ViewCacheFragment

abstract class CachedViewFragment: ViewCacheFragment() {
    /**
     * Only delegates to super, so behavior is unchanged.
     */
    override fun f() {
        super.f()
    }
}
