package assistive.touch.backspace.backbutton.util

import android.util.Log

/**
 * Every message goes under the tag "sprite", and a null msg logs "null".
 */
fun logDebug(msg: Any?) {
    Log.d("sprite",msg.toString())
}

fun logDebug(tag:String,msg: Any?) {
    Log.d(tag,msg.toString())
}
