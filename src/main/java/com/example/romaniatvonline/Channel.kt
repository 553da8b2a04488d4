package com.example.romaniatvonline

data class Channel(
    val id: Int,
    val name: String,
    val url: String,
    val logoUrl: String = ""
)
