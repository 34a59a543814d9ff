/*
 * Shows a rating bar with a submit button that is enabled only while the rating is above zero.
 * Opening the screen stores "click_rate" as true. On submit, the activity records that the user
 * has rated. It then either opens the app's store page or shows a thank-you toast, and closes
 * itself.
 */
package assistive.touch.backspace.backbutton.rate

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RatingBar
import android.widget.TextView

import assistive.touch.backspace.backbutton.util.CommonUtils
import assistive.touch.backspace.backbutton.util.PreferenceUtils

import com.assistivetouch.backspace.back.button.R

import ralnovio.shadowsong.res.ResourceIds
import ralnovio.shadowsong.res.app.ViewCacheActivity

class RateActivity : ViewCacheActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate)

        // Enables submit as soon as the rating rises above zero and disables it again if the
        // rating returns to zero, so a zero rating cannot be submitted.
        findViewById<RatingBar>(ResourceIds.Id.ratingBar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, fromUser ->
            findViewById<TextView>(ResourceIds.Id.btnSubmit).isEnabled = rating > 0
        }

        findViewById<TextView>(ResourceIds.Id.btnSubmit).setOnClickListener { submitRating() }

        PreferenceUtils.putPreferences(this, "click_rate" to true)

    }

    private fun openStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
            CommonUtils.showToast(this, R.string.rate_us_google)
        } catch (e: Exception) {
        }
    }

    /**
     * "is_already_rate" is written before the branch, so the user counts as having rated even when
     * the store cannot be opened.
     */
    private fun submitRating() {

        //save here
        PreferenceUtils.putPreferences(this, "is_already_rate" to true)

        val ratingBar = findViewById<RatingBar>(ResourceIds.Id.ratingBar)
        // toInt truncates, so a rating of 4.5 becomes 4 and gets the thank-you toast; only a full
        // five stars opens the store.
        if (ratingBar.rating.toInt() == 5) {
            //launch google play
            openStore()
        } else {
            showThanks()
        }

        // Runs after either branch, so the screen closes once per submit whatever the rating.
        finish()

    }

    private fun showThanks() {
        CommonUtils.showToast(this, R.string.rate_us_thanks)
    }

}
