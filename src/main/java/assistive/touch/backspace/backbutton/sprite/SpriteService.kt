/*
 * A started service that keeps the floating sprite and its notification in line with stored
 * settings and reacts to actions sent from the notification. onCreate applies the settings,
 * schedules two repeating alarms that restart this service, connects to billing to check for the
 * "remove_ad" purchase, and on O and later becomes a foreground service. Every start, whether from
 * an alarm, a notification action or the system, passes through onStartCommand into handleAction.
 * State lives in the "enabled" and "notification_enable" preferences and in the SpriteManager
 * singleton.
 */
package assistive.touch.backspace.backbutton.sprite

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log

import assistive.touch.backspace.backbutton.ad.AdManager
import assistive.touch.backspace.backbutton.main.SpriteActivity
import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.LogUtils
import assistive.touch.backspace.backbutton.util.NOTIFICATION_ID
import assistive.touch.backspace.backbutton.util.NotificationHelper
import assistive.touch.backspace.backbutton.util.PreferenceUtils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener

import java.util.UUID

import ralnovio.shadowsong.res.app.SettingsPrefs

class SpriteService : Service() {

    /**
     * A no-argument Handler binds to the looper of the thread that first touches it. That is the
     * main thread, because syncServiceState is reached from onCreate and onStartCommand.
     */
    private val handler by lazy { Handler() }
    /**
     * Tags the create and destroy log lines so that each service instance can be told apart.
     */
    private val sessionId = UUID.randomUUID().toString()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        LogUtils.logDebug("SpriteService onCreate: $sessionId")
        syncServiceState()
        scheduleAlarms()
        setupBillingClient()

        startForegroundNotification()

    }

    // [START set_billing_client]
    private var billingClient: BillingClient? = null

    /**
     * Purchase updates are not acted on here; purchases are read once setup finishes.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this).setListener(object : PurchasesUpdatedListener {
            override fun onPurchasesUpdated(
                responseCode: Int,
                purchases: MutableList<Purchase>?
            ) {

            }
        }).build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.d("sprite_service", "onBillingServiceDisconnected: ")
            }

            // Both queries run whatever responseCode is reported.
            override fun onBillingSetupFinished(responseCode: Int) {
                Log.d("sprite_service", "onBillingSetupFinished: $responseCode")
                // The BillingClient is ready. You can query purchases here.
                queryPurchaseHistory()
                // Reads cached purchases synchronously. This happens before the asynchronous
                // history callback calls endConnection.
                checkRemovePurchase()

            }
        })

    }
    // [END set_billing_client]

    private fun startForegroundNotification() {
        // Below O the service runs as an ordinary started service without a foreground
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val isSpriteEnable = SettingsPrefs.getSettings(this).getBoolean("enabled", true)
            startForeground(NOTIFICATION_ID, NotificationHelper.createNotification(applicationContext, isSpriteEnable))
        }
    }

    // [START check_remove_purchase]
    private fun checkRemovePurchase() {
        // Yields null when the client is null, and the let blocks below then skip all VIP
        // handling.
        val purchasesResult = billingClient?.queryPurchases("inapp")
        var isVip = false
        purchasesResult?.let {
            it.purchasesList?.let {
                for (p in it) {
                    val sku = p.sku
                    // A matching purchase marks VIP and keeps its token under "vip_token".
                    if (sku == "remove_ad") {
                        isVip = true
                        PreferenceUtils.putPreferences(applicationContext, "vip_token" to p.purchaseToken)
                    }
                    LogUtils.logDebug("sprite_service", "token: ${p.purchaseToken}")
                    // Called once per purchase, with isVip true from the first "remove_ad" match
                    // onward. An empty or null list leaves the VIP flag unchanged.
                    CommonUtils.setVip(applicationContext, isVip)
                }
            }
        }
    }
    // [END check_remove_purchase]

    // [START query_purchase_inapp]
    private fun queryPurchaseHistory() {
        Log.d("sprite_service", "queryPurchaseHistory: ")
        // The history is only logged, and the billing connection is closed when the response
        // arrives.
        billingClient?.queryPurchaseHistoryAsync("inapp", object : PurchaseHistoryResponseListener {
            override fun onPurchaseHistoryResponse(responseCode: Int, purchasesList: MutableList<Purchase>?) {
                LogUtils.logDebug("sprite_service", "onPurchaseHistoryResponse: $responseCode")
                purchasesList?.let {
                    for (p in it) {
                        val sku = p.sku
                        val pType = p.skuType
                        LogUtils.logDebug("sprite_service", "queryPurchased: $sku $pType ${p.purchaseToken}")
                    }
                }
                billingClient?.endConnection()
            }
        })
    }
    // [END query_purchase_inapp]

    private fun scheduleAlarms() {
        // On O and later an alarm must start the service through getForegroundService.
        // FLAG_UPDATE_CURRENT with a fixed request code reuses the same PendingIntent, so
        // re-scheduling on each onCreate replaces the earlier alarm instead of adding another.
        val pendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                PendingIntent.getForegroundService(
                    this@SpriteService,
                    20151010,
                    Intent(this@SpriteService, SpriteService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            else
                PendingIntent.getService(
                    this@SpriteService,
                    20151010,
                    Intent(this@SpriteService, SpriteService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
        val alarmService = getSystemService(ALARM_SERVICE) as AlarmManager
        // RTC alarms do not wake the device. For a service created at 10:00, the alarm fires at
        // 10:15, 10:30 and so on. The intent has no action, so handleAction does nothing and the
        // delivery only keeps the service running.
        alarmService.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent)

        //another alarm
        val pendingIntent2 =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                PendingIntent.getForegroundService(this@SpriteService, 20152020, Intent(this@SpriteService, SpriteService::class.java).apply { action = "action_refresh_ad" }, PendingIntent.FLAG_UPDATE_CURRENT)
            else
                PendingIntent.getService(this@SpriteService, 20152020, Intent(this@SpriteService, SpriteService::class.java).apply { action = "action_refresh_ad" }, PendingIntent.FLAG_UPDATE_CURRENT)
        // Fires immediately and then every half hour. The action "action_refresh_ad" matches no
        // branch in handleAction.
        alarmService.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent2)
    }

    /**
     * Shows or hides the sprite only when its current state differs from the stored one, so
     * repeated syncs do not show it twice.
     */
    private fun syncServiceState() {
        val settings = SettingsPrefs.getSettings(this)

        val isEnable = settings.getBoolean("enabled", true)
        val notiEnable = settings.getBoolean("notification_enable", true)
        Log.d("sprite_service", "onStartCommand: $isEnable")
        //show/hide sprite
        if (isEnable) {
            if (!SpriteManager.getInstance(applicationContext).isShowing()) {
                handler.post({
                    SpriteManager.getInstance(applicationContext).show()
                })
            }

        } else {
            if (SpriteManager.getInstance(applicationContext).isShowing()) {
                handler.post({
                    SpriteManager.getInstance(applicationContext).hide()
                })
            }

        }

        //enable/disable notification
        if (notiEnable) {
            // Passes the sprite state so the notification can reflect whether the sprite is on.
            NotificationHelper.showNotification(applicationContext, isEnable)
        } else {
            NotificationHelper.cancelNotification(applicationContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logDebug("SpriteService onDestroy $sessionId")
        // Removes the sprite and closes any billing connection still open.
        SpriteManager.getInstance(applicationContext).hide()
        billingClient?.endConnection()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //handle action
        handleAction(intent)


        // After the process is killed, the system recreates the service and calls this with a null
        // intent. A null action matches no branch.
        return START_STICKY
    }

    private fun handleAction(intent: Intent?) {
        val action = intent?.action

        when (action) {
            "action_boost_noti" -> {
                val adManager = AdManager.get(applicationContext)
                // The notification's boost action goes to AdManager.
                adManager.showAd(true)
            }
            "action_home_noti" -> {

                // Home and recents run only when ensureAccessibilityEnabled returns true.
                if (SpriteManager.getInstance(this).ensureAccessibilityEnabled()) {
                    SpriteManager.getInstance(this).goHome()
                }
            }

            "action_recents_noti" -> {

                if (SpriteManager.getInstance(this).ensureAccessibilityEnabled()) {
                    SpriteManager.getInstance(this).showRecents()
                }
            }

            "action_settings_noti" -> {
                val intent = Intent(this, SpriteActivity::class.java)
                // Starting an activity from a service context needs NEW_TASK. CLEAR_TASK clears
                // the existing task before SpriteActivity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }

            "action_toggle_sprite" -> {
                // toggle enabled mode
                val enabled = !PreferenceUtils.getPreference(applicationContext, "enabled", true)

                //show/hide sprite
                if (enabled) {
                    // The flip reads a missing key as true, so the first toggle hides the sprite.
                    // Show and hide run directly here rather than through the handler.
                    SpriteManager.getInstance(applicationContext).show()
                } else {
                    SpriteManager.getInstance(applicationContext).hide()
                }

                NotificationHelper.showNotification(applicationContext, enabled)

                // The new state is stored only after the sprite and notification have been
                // updated.
                PreferenceUtils.putPreferences(this, "enabled" to enabled)
            }

            "action_recheck_enable" -> {
                // Re-applies the same stored settings as onCreate does.
                syncServiceState()
            }
        }//action
    }

}
