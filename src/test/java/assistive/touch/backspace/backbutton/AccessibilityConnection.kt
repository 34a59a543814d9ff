/*
 * Builds SpriteAccessibilityService under Robolectric and connects it as the system would. The
 * shadow AccessibilityManager first lists the service as enabled, or lists nothing. The service is
 * then created and connected, and the main looper is drained so that work the connection posts has
 * run before the caller checks it.
 */
package assistive.touch.backspace.backbutton

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.accessibility.AccessibilityManager
import assistive.touch.backspace.backbutton.sprite.SpriteAccessibilityService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Connects SpriteAccessibilityService as the system does, listed as enabled or not. */
fun connectAccessibility(context: Context, enabled: Boolean = true): SpriteAccessibilityService {
    val info = AccessibilityServiceInfo().apply { setComponentName(ComponentName(context, SpriteAccessibilityService::class.java)) }
    shadowOf(context.getSystemService(AccessibilityManager::class.java))
        .setEnabledAccessibilityServiceList(if (enabled) listOf(info) else listOf())
    val service = Robolectric.buildService(SpriteAccessibilityService::class.java).create().get()
    // onServiceConnected is protected in AccessibilityService, so it is called by reflection;
    // getDeclaredMethod looks only at methods SpriteAccessibilityService itself declares.
    SpriteAccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
    shadowOf(Looper.getMainLooper()).idle()
    return service
}
