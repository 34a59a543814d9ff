/*
 * Queues AppConfigWorker through WorkManager, either hourly under a unique name or once on demand.
 * Both kinds of request run only while a network connection is available.
 */
package assistive.touch.backspace.backbutton.ad

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import assistive.touch.backspace.backbutton.util.LogUtils
import java.util.concurrent.TimeUnit

fun schedulePeriodicFetch() {
    LogUtils.logDebug("app_config", "startAppConfigFetchPeriodicWork")

    val requestBuilder = PeriodicWorkRequest.Builder(AppConfigWorker::class.java, 1, TimeUnit.HOURS)
    val constraintsBuilder = Constraints.Builder()

    constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED)
    requestBuilder.setConstraints(constraintsBuilder.build())

    val request = requestBuilder.build()
    // With KEEP, work already queued under this name is left untouched, so calling this at every
    // start does not reset the hourly schedule.
    WorkManager.getInstance().enqueueUniquePeriodicWork(
            "app_config_worker_id",
            ExistingPeriodicWorkPolicy.KEEP,
            request
    )
}

fun scheduleOneTimeFetch() {
    LogUtils.logDebug("app_config", "startAppConfigFetchWork")

    val requestBuilder = OneTimeWorkRequest.Builder(AppConfigWorker::class.java)
    val constraintsBuilder = Constraints.Builder()

    constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED)
    requestBuilder.setConstraints(constraintsBuilder.build())

    val request = requestBuilder.build()
    // A plain enqueue has no unique name, so each call adds another run alongside any periodic
    // one.
    WorkManager.getInstance().enqueue(request)
}
