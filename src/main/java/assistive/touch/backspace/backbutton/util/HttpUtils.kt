/*
 * Fetches text over HTTP with 30-second connect and read timeouts and can parse it as JSON with
 * Gson. It also builds a query string that describes this install. Failures are logged and turned
 * into null rather than thrown, so callers must check for null.
 */
package assistive.touch.backspace.backbutton.util

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Only a 200 response is read, buffered whole in memory and decoded as UTF-8. A null uri, any
 * other status, a malformed URL or an I/O error gives null.
 */
fun fetchUrl(uri :String?) : String?{
    if(uri == null){
        return null
    }
    try{
        val url = URL(uri)
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        if(connection.responseCode == 200){
            val outputStream = ByteArrayOutputStream()
            connection.inputStream.use { it.copyTo(outputStream) }
            return outputStream.toString("utf-8")
        }else{
            logDebug("network","rspCode:${connection.responseCode}")
        }
    }catch (e:IOException){
        logDebug("network", e.toString())
    }
    return null
}

/**
 * Null when the fetch fails or Gson throws, for example on malformed JSON.
 */
fun <E> fetchJson(targetURL: String, type: Class<E>): E? {
    val body = fetchUrl(targetURL)
    if(body != null){
        try{
            return Gson().fromJson(body, type)
        }catch (e : Exception){
            logDebug("network", e.toString())
        }
    }
    return null
}

/**
 * Locale.US keeps the numbers in ASCII digits. The values are the package name, version code,
 * first-install millis and current millis, and a failed package lookup puts 0 in v and i.
 */
fun buildQueryString(context: Context) : String{
    return String.format(Locale.US, "?p=%s&v=%d&i=%d&n=%d",
            context.packageName,
            getVersionCode(context),
            getFirstInstallTime(context),
            System.currentTimeMillis())
}

private fun getFirstInstallTime(context: Context) : Long {
    try {
        return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    } catch (e : PackageManager.NameNotFoundException){
        e.printStackTrace()
    }
    return 0L
}

private fun getVersionCode(context: Context) : Int {
    try {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e : PackageManager.NameNotFoundException){
        e.printStackTrace()
    }
    return 0
}

object HttpUtils {
    fun <E> fetchJson(targetURL: String, type: Class<E>): E? = assistive.touch.backspace.backbutton.util.fetchJson(targetURL, type)

    fun buildQueryString(context: Context) = assistive.touch.backspace.backbutton.util.buildQueryString(context)
}
