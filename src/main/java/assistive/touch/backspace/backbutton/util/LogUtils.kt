/*
 * Writes debug-level Logcat lines, under the tag sprite unless one is given; msg goes through
 * toString, so null logs as "null".
 */
package assistive.touch.backspace.backbutton.util

import android.util.Log

fun logDebug(msg: Any?) {
    Log.d("sprite",msg.toString())
}

fun logDebug(tag:String,msg: Any?) {
    Log.d(tag,msg.toString())
}

object LogUtils {
    fun logDebug(msg: Any?) = assistive.touch.backspace.backbutton.util.logDebug(msg)

    fun logDebug(tag: String, msg: Any?) = assistive.touch.backspace.backbutton.util.logDebug(tag, msg)
}
