/*
 * Holds one channel's data as Gson parses it, with SerializedName mapping the snake_case JSON keys
 * onto Kotlin properties.
 */
package com.example.romaniatvonline

import com.google.gson.annotations.SerializedName

data class TvChannel(
    val id: Int,
    val title: String,
    @SerializedName("poster_url") val posterUrl: String,
    val slug: String,
    val thumbnail: String?,
    val icon: String?,
    @SerializedName("video_url") val videoUrl: String,
    val referer: String?,
    @SerializedName("is_live") val isLive: Boolean,
    val genres: List<String>,
    val overview: String,
    var epgResponse: EpgResponse? = null
)
