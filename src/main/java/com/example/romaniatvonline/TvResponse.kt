/*
 * Wraps a parsed reply: an action string and its TvChannel items.
 */
package com.example.romaniatvonline

data class TvResponse(
    val action: String,
    val items: List<TvChannel>
)
