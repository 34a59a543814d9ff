package assistive.touch.backspace.backbutton

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import assistive.touch.backspace.backbutton.ad.AppConfigWorker
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app's config fetches under Robolectric, for the tests and the README's start command. */
object ConfigFetch {
    /** WorkManager's CONNECTED needs a validated network on API 26+, as a device's is. */
    fun validateNetwork(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
    }

    /** Waits for count fetches to succeed; WorkManager starts workers through the main looper. */
    fun awaitSucceeded(count: Int) {
        val deadline = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val infos = WorkManager.getInstance().getWorkInfosByTag(AppConfigWorker::class.java.name).get()
            if (infos.count { it.state == WorkInfo.State.SUCCEEDED } >= count) return
            Thread.sleep(50)
        }
        throw AssertionError("config fetch did not succeed $count times")
    }
}
