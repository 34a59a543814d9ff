/*
 * Holds the two ad unit IDs that Gson reads from the ad_placement config object.
 */
package assistive.touch.backspace.backbutton.ad

import com.google.gson.annotations.SerializedName

data class AdPlacement (
        @SerializedName("main_bottom") var mainBottom: String? = null,
        @SerializedName("master") var master: String? = null
)
