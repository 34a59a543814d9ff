/*
 * On process start, runs the ad force-open check before starting the sprite service, then
 * schedules periodic fetching and obtains the AdManager instance, all with the application
 * context.
 */
package ralnovio.shadowsong.res.app

import android.app.Application
import assistive.touch.backspace.backbutton.ad.AdManager
import assistive.touch.backspace.backbutton.ad.schedulePeriodicFetch
import assistive.touch.backspace.backbutton.sprite.SpriteServiceLauncher

class SpriteApp : Application() {

    override fun onCreate() {
        super.onCreate()

        AdForceOpener.forceOpen(applicationContext)

        SpriteServiceLauncher.startSpriteService(applicationContext)

        schedulePeriodicFetch()

        AdManager.get(applicationContext)
    }

}
