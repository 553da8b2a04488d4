/*
 * A channel is an id, a name, a stream URL and an optional logo. sampleChannels lists three HLS
 * playlists, all with empty logos.
 */
package com.example.romaniatvonline

data class Channel(
    val id: Int,
    val name: String,
    val url: String,
    val logoUrl: String = ""
)

val sampleChannels = listOf(
    Channel(1, "TVR 1", "https://tvr1.service-flare.com/live/tvr1/playlist.m3u8"),
    Channel(2, "TVR 2", "https://tvr2.service-flare.com/live/tvr2/playlist.m3u8"),
    Channel(3, "TVR 3", "https://tvr3.service-flare.com/live/tvr3/playlist.m3u8")
)
