/*
 * Builds and posts the ongoing notification that controls the sprite service. Its custom layout
 * buttons send actions to SpriteService or open activities, and its ON/OFF label follows the state
 * passed in. On API 26 and later, each build first registers its channel, and the hide-icon
 * setting switches to a bare low-importance variant. showNotification and cancelNotification act
 * on the notification with NOTIFICATION_ID.
 */
package assistive.touch.backspace.backbutton.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import assistive.touch.backspace.backbutton.ad.NotificationActivity
import assistive.touch.backspace.backbutton.main.SpriteActivity
import assistive.touch.backspace.backbutton.sprite.SpriteService
import com.assistivetouch.backspace.back.button.R

/**
 * showNotification, cancelNotification and SpriteService's foreground notification share this id,
 * so cancel removes the posted notification.
 */
const val NOTIFICATION_ID = 20160306

/**
 * Has no click targets, only the low layout. The channel is created at low importance, and
 * re-creating an existing channel leaves its importance as the user or the first creation set it.
 */
fun createMinNotification(context: Context): Notification {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel("sprite_notification_min_id", "sprite_channel", NotificationManager.IMPORTANCE_LOW)
        nm.createNotificationChannel(channel)
    }
    val builder = NotificationCompat.Builder(context, "sprite_notification_min_id")
    val contentView = RemoteViews(context.packageName, R.layout.layout_notification_low)
    builder.setContent(contentView)
    builder.setOngoing(true)
    builder.setOnlyAlertOnce(true)
    builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
    builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
    builder.setGroup("sprite_channel")
    builder.setShowWhen(false)
    builder.setSmallIcon(R.mipmap.ic_app)
    return builder.build()

}

/**
 * Each button differs by action, so every PendingIntent maps to its own service command.
 */
private fun buildServiceIntent(context: Context, action: String): Intent {
    return Intent(context, SpriteService::class.java).apply {
        this.action = action
    }
}

fun createNotification(context: Context, spriteStateOn: Boolean): Notification {
    val sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    val needHideIcon = sp.getBoolean("notification_icon_hide", false)
    // On API 26 and later, hiding the icon returns the minimal notification, without buttons or
    // state. Older versions keep the full layout and only drop the priority.
    if (needHideIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        return createMinNotification(context)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel("sprite_notification_id", "sprite_channel", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = ""
        nm.createNotificationChannel(channel)
    }
    val builder = NotificationCompat.Builder(context, "sprite_notification_id")
    val contentView = RemoteViews(context.packageName, R.layout.layout_notification)
    // From API 26, a background app may not start a service directly, so the service buttons use
    // foreground-service PendingIntents. The request codes 2000 to 2004 keep every PendingIntent
    // distinct, and FLAG_UPDATE_CURRENT refreshes any existing one in place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        contentView.setOnClickPendingIntent(R.id.image_on,
            PendingIntent.getForegroundService(context, 2000, buildServiceIntent(context, "action_toggle_sprite"), PendingIntent.FLAG_UPDATE_CURRENT))
        contentView.setOnClickPendingIntent(R.id.image_home,
            PendingIntent.getForegroundService(context, 2001, buildServiceIntent(context, "action_home_noti"), PendingIntent.FLAG_UPDATE_CURRENT))
        contentView.setOnClickPendingIntent(R.id.image_recent,
            PendingIntent.getForegroundService(context, 2002, buildServiceIntent(context, "action_recents_noti"), PendingIntent.FLAG_UPDATE_CURRENT))
    } else {
        contentView.setOnClickPendingIntent(R.id.image_on,
            PendingIntent.getService(context, 2000, buildServiceIntent(context, "action_toggle_sprite"), PendingIntent.FLAG_UPDATE_CURRENT))
        contentView.setOnClickPendingIntent(R.id.image_home,
            PendingIntent.getService(context, 2001, buildServiceIntent(context, "action_home_noti"), PendingIntent.FLAG_UPDATE_CURRENT))
        contentView.setOnClickPendingIntent(R.id.image_recent,
            PendingIntent.getService(context, 2002, buildServiceIntent(context, "action_recents_noti"), PendingIntent.FLAG_UPDATE_CURRENT))
    }
    contentView.setOnClickPendingIntent(R.id.image_shortcut,
        PendingIntent.getActivity(context, 2003, Intent(context, NotificationActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT))


    // NEW_TASK with CLEAR_TASK opens settings in a fresh task, clearing any task already holding
    // the activity.
    val intent = Intent(context, SpriteActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    contentView.setOnClickPendingIntent(
        R.id.image_settings,
        PendingIntent.getActivity(context, 2004, intent, PendingIntent.FLAG_UPDATE_CURRENT))

    if (spriteStateOn) {
        contentView.setTextViewCompoundDrawables(R.id.text_on, 0, R.drawable.ic_visibility_white_24dp, 0, 0)
        contentView.setTextViewText(R.id.text_on, "ON")
    } else {
        contentView.setTextViewCompoundDrawables(R.id.text_on, 0, R.drawable.ic_visibility_off_white_24dp, 0, 0)
        contentView.setTextViewText(R.id.text_on, "OFF")
    }
    builder.setContent(contentView)
    // Priority only takes effect below API 26; from then on, the channel importance governs.
    builder.setPriority(if (needHideIcon) NotificationCompat.PRIORITY_MIN else NotificationCompat.PRIORITY_MAX)
    builder.setOngoing(true)
    builder.setOnlyAlertOnce(true)
    builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
    builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
    builder.setGroup("sprite_channel")
    builder.setShowWhen(false)
    builder.setSmallIcon(if (spriteStateOn) R.drawable.ic_notification_on else R.drawable.ic_notification_off)
    return builder.build()

}

/**
 * Posting under the same id replaces any earlier notification, so calling this again just
 * refreshes the ON/OFF state.
 */
fun showNotification(context: Context, spriteOn: Boolean) {
    val notification = createNotification(context, spriteOn)
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.notify(NOTIFICATION_ID, notification)
}


fun cancelNotification(context: Context) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.cancel(NOTIFICATION_ID)
}

object NotificationHelper {
    fun createNotification(context: Context, spriteStateOn: Boolean) = assistive.touch.backspace.backbutton.util.createNotification(context, spriteStateOn)

    fun showNotification(context: Context, spriteOn: Boolean) = assistive.touch.backspace.backbutton.util.showNotification(context, spriteOn)

    fun cancelNotification(context: Context) = assistive.touch.backspace.backbutton.util.cancelNotification(context)
}
