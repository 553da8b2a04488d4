/*
 * Gson maps the snake_case JSON keys onto these fields. Any key missing from the JSON keeps its
 * default, which leaves ads enabled with empty ids, and the AdManager loaders skip empty ids.
 */
package com.example.romaniatvonline

import com.google.gson.annotations.SerializedName

data class AdsConfig(
    @SerializedName("ads_enabled") val adsEnabled: Boolean = true,
    @SerializedName("interstitial_ad_id") val interstitialId: String = "",
    @SerializedName("app_open_ad_id") val appOpenId: String = "",
    @SerializedName("banner_ad_id") val bannerId: String = "",
    @SerializedName("grid_banner_ad_id") val gridBannerId: String = "",
    @SerializedName("interstitial_clicks_interval") val clicksInterval: Int = 3
)
