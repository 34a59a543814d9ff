/*
 * Starts SpriteService, setting the given action if there is one. It uses a foreground-service
 * start from Android O on and a plain start before that. A null context makes the call do nothing.
 */
package assistive.touch.backspace.backbutton.sprite

import android.content.Context
import android.content.Intent
import android.os.Build

fun startSpriteService(context: Context?, action: String? = null) {
    val spriteService = Intent(context, SpriteService::class.java)
    if (action != null) {
        spriteService.action = action
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        context?.startService(spriteService)
    } else {
        context?.startForegroundService(spriteService)
    }
}

object SpriteServiceLauncher {
    /**
     * Delegates to the top-level function so it can also be called as
     * SpriteServiceLauncher.startSpriteService.
     */
    fun startSpriteService(context: Context?, action: String? = null) = assistive.touch.backspace.backbutton.sprite.startSpriteService(context, action)
}
