/*
 * Runs on WorkManager's background thread. It builds a config URL from a stored server setting
 * plus a query string, fetches and parses the JSON, and copies the values into preferences under
 * renamed keys.
 */
package assistive.touch.backspace.backbutton.ad

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import assistive.touch.backspace.backbutton.util.HttpUtils
import assistive.touch.backspace.backbutton.util.LogUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils

/**
 * Fetches the remote ad config and stores it in preferences; the functions in AppConfigScheduler.kt
 * schedule it.
 */
class AppConfigWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): ListenableWorker.Result {
        LogUtils.logDebug("app_config", "start do app config worker")
        fetchAppConfig()
        // Success is returned even when the fetch fails or is skipped, so WorkManager does not
        // retry this run.
        return ListenableWorker.Result.success()
    }

    private fun fetchAppConfig() {
        val appContext = applicationContext
        // The server base comes from the config_server preference, with a built-in default when it
        // is unset.
        val server = PreferenceUtils.getPreference(appContext, "config_server", "https://config.example")
        val url = server + "/get_app_config" + HttpUtils.buildQueryString(appContext)
        LogUtils.logDebug("app_config", "url: $url")
        val appConfig = HttpUtils.fetchJson(url, AppConfig::class.java)
        // A null result ends the run and leaves the previously stored values as they were.
        if (appConfig == null) {
            LogUtils.logDebug("app_config", "app config load failed.")
            return
        }
        LogUtils.logDebug("app_config", "fetch config success -> (${appConfig.adPlacementIds != null})")
        // A config without ad_placement is discarded whole, so its enable flag and intervals are
        // not saved either.
        if (appConfig.adPlacementIds == null) {
            return
        }
        // Keys differ from the JSON names, for example force_open_interval is saved as
        // ad_force_open_interval.
        PreferenceUtils.putPreferences(applicationContext,
            "ad_enable" to appConfig.enable,
            "ad_interval" to appConfig.interval,
            "ad_force_open_interval" to appConfig.forceOpenInterval,
            "config_smart_clean_interval" to appConfig.smartCleanInterval,
            "ad_unit_id_master" to appConfig.adPlacementIds!!.master!!,
            "ad_unit_id_main_bottom" to appConfig.adPlacementIds!!.mainBottom!!
        )
    }
}
