/*
 * One programme entry; its start and end times are kept as strings.
 */
package com.example.romaniatvonline

data class EpgData(
    val title: String,
    val start: String,
    val end: String,
    val desc: String,
    val icon: String? = null
)
