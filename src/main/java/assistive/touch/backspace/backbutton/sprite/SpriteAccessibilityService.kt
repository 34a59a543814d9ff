/*
 * An accessibility service whose only active work happens on connection. It hands itself to the
 * SpriteManager singleton and, if CommonUtils reports the service as enabled, starts the sprite
 * service. Accessibility events and interrupts are received but ignored.
 */
package assistive.touch.backspace.backbutton.sprite

import android.accessibilityservice.AccessibilityService
import android.util.Log
import android.view.accessibility.AccessibilityEvent

import assistive.touch.backspace.backbutton.ad.AdManager
import assistive.touch.backspace.backbutton.util.CommonUtils

class SpriteAccessibilityService: AccessibilityService() {

    private lateinit var adManager: AdManager

    override fun onServiceConnected() {
        super.onServiceConnected()
        Log.d("sprite", "onServiceConnected")

        adManager = AdManager.get(applicationContext)

        // Registered with SpriteManager before SpriteService is started below.
        SpriteManager.getInstance(applicationContext).setAccessibilityService(this)
        if (CommonUtils.isAccessibilityServiceEnabled(applicationContext)) {
            SpriteServiceLauncher.startSpriteService(applicationContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("sprite", "onDestroy: SpriteAccessibilityService")
    }

    override fun onAccessibilityEvent(accessibilityEvent: AccessibilityEvent) {
    }

    override fun onInterrupt() {
    }

}
