/*
 * Gson model of the remote config JSON. Keys missing from the JSON keep these defaults, so enable
 * stays false and the intervals stay 0.
 */
package assistive.touch.backspace.backbutton.ad

import com.google.gson.annotations.SerializedName

data class AppConfig(
        @SerializedName("ad_enable") var enable: Boolean = false,
        @SerializedName("ad_interval") var interval: Long = 0,
        @SerializedName("force_open_interval") var forceOpenInterval: Long = 0,
        @SerializedName("smart_clean_interval") var smartCleanInterval: Long = 0,
        @SerializedName("ad_placement") var adPlacementIds: AdPlacement? = null
)
