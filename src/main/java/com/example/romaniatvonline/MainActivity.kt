/*
 * Starts the app: the activity gives AdManager the application context and then composes the
 * screen, and two extensions let composables reach the hosting Activity and show an interstitial
 * through it.
 */
package com.example.romaniatvonline

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set before setContent, so it is in place before any content composes.
        AdManager.appContext = applicationContext
        setContent { MainActivityOnCreateContent(this).Content() }
    }
}

/** The activity behind a Compose context, unwrapping ContextWrappers. */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

fun Activity.showInterstitial(onDone: () -> Unit) = AdManager.showInterstitial(this, onDone)
