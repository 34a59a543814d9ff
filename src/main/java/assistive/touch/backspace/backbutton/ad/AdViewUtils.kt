package assistive.touch.backspace.backbutton.ad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class AdViewUtils {
    /**
     * Sets adjustViewBounds on each ImageView added directly to the watched group, so images keep
     * their aspect ratio.
     */
    class AdImageHierarchyListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View?, child: View?) {
            if (child is ImageView) {
                child.adjustViewBounds = true
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {
            /* Do nothing */
        }
    }
}
