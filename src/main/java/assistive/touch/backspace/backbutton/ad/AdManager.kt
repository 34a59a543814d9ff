package assistive.touch.backspace.backbutton.ad

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

/**
 * The process's one ad manager. Its ad is the boost screen, MasterActivity, which carries the
 * "master" placement.
 */
class AdManager private constructor(private val context: Context) {

    /**
     * Opens the boost screen from a context that is no activity. Every caller forces it.
     */
    fun showAd(force: Boolean) {
        val intent = Intent(context, MasterActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: AdManager? = null

        fun get(context: Context): AdManager {
            if (instance == null) {
                instance = AdManager(context.applicationContext)
            }
            return instance!!
        }

        /**
         * The instance, or null while none was made.
         */
        fun getInstance(context: Context): AdManager? = instance
    }
}
