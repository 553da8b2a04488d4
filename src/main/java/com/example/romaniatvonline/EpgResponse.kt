/*
 * EPG reply for a channel, with nullable current and next programmes.
 */
package com.example.romaniatvonline

data class EpgResponse(
    val channel: String?,
    val now: EpgData?,
    val next: EpgData?
)
