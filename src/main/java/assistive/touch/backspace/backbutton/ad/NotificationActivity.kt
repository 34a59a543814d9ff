/*
 * Finishes immediately and hands off to AdManager.showAd(true), so it never displays its own
 * screen.
 */
package assistive.touch.backspace.backbutton.ad

import android.app.Activity
import android.os.Bundle

class NotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
        AdManager.get(applicationContext).showAd(true)
    }
}
