/*
 * Reads and writes single values in the private settings shared preferences. The runtime type of
 * each value picks the typed getter or setter. Only Long, String, Int, Boolean and Float are
 * accepted, and anything else throws IllegalArgumentException.
 */
package assistive.touch.backspace.backbutton.util

import android.content.Context

/**
 * The default decides both the getter and the return type, so a null default throws. If the stored
 * type differs from the default's type, SharedPreferences throws ClassCastException.
 */
@Suppress("IMPLICIT_CAST_TO_ANY")
fun <T> Context.getPreference(name: String, default: T): T {
    val sp = getSharedPreferences("settings", Context.MODE_PRIVATE)
    val result: Any? = when (default) {
        is Long -> sp.getLong(name, default)
        is String -> sp.getString(name, default)
        is Int -> sp.getInt(name, default)
        is Boolean -> sp.getBoolean(name, default)
        is Float -> sp.getFloat(name, default)
        else -> {
            throw IllegalArgumentException("no such type $default")
        }
    }
    @Suppress("UNCHECKED_CAST")
    return result as T
}

/**
 * Every pair goes into one editor and is committed together by apply, in the background. A pair of
 * any other type, including null, throws before apply, so none of the earlier pairs are saved.
 */
fun Context.putPreferences(vararg keyValues: Pair<String, Any?>) {
    val sp = getSharedPreferences("settings", Context.MODE_PRIVATE)
    val editor = sp.edit()
    for (arg in keyValues) {
        when (arg.second) {
            is Long -> editor.putLong(arg.first, arg.second as Long)
            is String -> editor.putString(arg.first, arg.second as String)
            is Int -> editor.putInt(arg.first, arg.second as Int)
            is Boolean -> editor.putBoolean(arg.first, arg.second as Boolean)
            is Float -> editor.putFloat(arg.first, arg.second as Float)
            else -> {
                throw IllegalArgumentException("no such type ${arg.second}")
            }
        }
    }
    editor.apply()
}

/**
 * The forms that callers name as PreferenceUtils members; each hands on to the extensions above.
 */
object PreferenceUtils {
    fun <T> getPreference(context: Context, name: String, default: T): T = context.getPreference(name, default)

    fun putPreferences(context: Context, vararg keyValues: Pair<String, Any?>) = context.putPreferences(*keyValues)

    fun setPreference(context: Context, keyValue: Pair<String, Any?>) = context.putPreferences(keyValue)
}
