/*
 * Serves a fixed pair of pages to a view pager: position 0 is the settings fragment and position 1
 * the theme fragment, and the adapter creates both once.
 */
package assistive.touch.backspace.backbutton.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import assistive.touch.backspace.backbutton.theme.ThemeFragment

class SpritePagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm) {
    val pages = arrayOf<CachedViewFragment>(
           SpriteFragment(), ThemeFragment())

    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }
}
