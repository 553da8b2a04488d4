/*
 * Shows a live stream in a black box. The box is 16:9 within the page, or fills the screen in
 * fullscreen. Outside fullscreen it carries a Fullscreen button; inside, it carries previous,
 * close and next controls. The VideoView is built once per stream URL and referer, and the caller
 * changes trigger to bring the fullscreen controls back for four seconds.
 */
package com.example.romaniatvonline

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay

/** Plays the channel's stream with Android's VideoView; in fullscreen each change of trigger shows the controls. */
@Composable
fun VideoPlayer(channel: TvChannel, isFullscreen: Boolean, onToggleFullscreen: () -> Unit, trigger: Int = 0,
                onNext: () -> Unit = {}, onPrev: () -> Unit = {}, modifier: Modifier = Modifier) {
    var showControls by remember { mutableStateOf(false) }
    // This runs on first composition and again for every new trigger value, cancelling the running
    // timer. So the controls show at once and hide 4000 ms after the latest change, and an
    // unchanged trigger never reshows them.
    LaunchedEffect(trigger) { showControls = true; delay(4000); showControls = false }
    Box(modifier.then(if (isFullscreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        .background(Color.Black)) {
        // A new channel gets a new VideoView, so playback starts over.
        key(channel.videoUrl, channel.referer) {
            // onRelease stops playback whenever this view leaves composition, including when the
            // key changes for another channel.
            AndroidView({ ctx ->
                VideoView(ctx).apply {
                    // When a referer is set, it is sent as a Referer request header; with none,
                    // the header map is null.
                    setVideoURI(Uri.parse(channel.videoUrl), channel.referer?.let { mapOf("Referer" to it) })
                    // The call is made in the factory, so playback begins as soon as the view is
                    // created, with no separate play step.
                    start()
                }
            }, Modifier.fillMaxSize(), onRelease = { it.stopPlayback() })
        }
        // Outside fullscreen only the Fullscreen button shows. In fullscreen, the control row
        // shows only while the timer above keeps showControls true.
        if (!isFullscreen) TextButton(onToggleFullscreen, Modifier.align(Alignment.BottomEnd)
            .background(Color(0x99000000))) { Text("Fullscreen", color = Color.White) }
        else if (showControls) Row(Modifier.align(Alignment.BottomCenter).padding(16.dp)
            .background(Color(0x99000000))) {
            IconButton(onPrev) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous", tint = Color.White) }
            IconButton(onToggleFullscreen) { Icon(Icons.Default.Close, "Exit fullscreen", tint = Color.White) }
            IconButton(onNext) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next", tint = Color.White) }
        }
    }
}
