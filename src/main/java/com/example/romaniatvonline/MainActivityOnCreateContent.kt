/*
 * Builds the app's root Compose screen. It reads channel, selection, category, query, loading and
 * error flows from TvViewModel as lifecycle-aware state, and keeps local flags for fullscreen,
 * search, settings, the privacy policy and the exit dialog. Most of this state is handed to
 * MainActivityContent as State objects, so that composable can both read and write it. Effects tie
 * fullscreen to system bar visibility and screen orientation, keep the screen on while composed,
 * and call AdManager when the app starts and when content is ready. The body shows ErrorView,
 * SplashView or the main content, with a banner ad that hides in fullscreen and dialogs on top.
 */
package com.example.romaniatvonline

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay

internal class MainActivityOnCreateContent(private val mainActivity: MainActivity) {
    @Composable
    fun Content() {
        val viewModel: TvViewModel = viewModel()
        // These flows are kept as State objects rather than delegated values because they are
        // passed on to MainActivityContent as they are.
        val channels = viewModel.filteredChannels.collectAsStateWithLifecycle()
        val selected = viewModel.selected.collectAsStateWithLifecycle()
        val category = viewModel.category.collectAsStateWithLifecycle()
        val query = viewModel.query.collectAsStateWithLifecycle()
        val loadingState = viewModel.isLoading.collectAsStateWithLifecycle()
        // Loading and error are read both ways: the delegated values drive the branch below, and
        // the State objects are passed down.
        val loading by loadingState
        val errorState = viewModel.error.collectAsStateWithLifecycle()
        val error by errorState
        // Fullscreen is a shared State object, so when MainActivityContent toggles it, the back
        // handlers, system bars and orientation effects here all respond.
        val fullscreenState = remember { mutableStateOf(false) }
        var isFullscreen by fullscreenState
        val isSearchOpen = remember { mutableStateOf(false) }
        val settingsState = remember { mutableStateOf(false) }
        var showSettings by settingsState
        var showPrivacyPolicy by remember { mutableStateOf(false) }
        var showExitDialog by remember { mutableStateOf(false) }
        // Only ever incremented, so MainActivityContent can react to the change itself rather than to any
        // particular value.
        val triggerState = remember { mutableStateOf(0) }
        var trigger by triggerState
        val context = LocalContext.current
        val activity = context.findActivity()
        val view = LocalView.current
        val configuration = LocalConfiguration.current
        val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val isTv = (configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK) == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
        // A smallest width of 600 dp or more counts as a tablet. For example, 411 dp is a phone
        // unless the UI mode is television.
        val isTablet = configuration.smallestScreenWidthDp >= 600
        val isPhone = !isTv && !isTablet
        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(lifecycleOwner) {
            // ON_START fires on every return to the foreground, so showAppOpen is called each
            // time. Nothing happens while no activity is found.
            val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) { activity?.let { AdManager.showAppOpen(it) } }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
        // Runs on first composition and on every change of loading. While loading is true,
        // setContentReady is called at once; once it is false, the call waits 1200 ms. A change
        // during the wait cancels it and restarts the effect.
        LaunchedEffect(loading) {
            if (!loading) delay(1200)
            AdManager.setContentReady()
        }
        // isFullscreen and trigger are delegated State, so the remembered lambda always reads
        // current values. Returning false lets every key event continue to other handlers.
        val onKeyEvent: (KeyEvent) -> Boolean = remember(activity, viewModel) {
            { event ->
                if (event.type == KeyEventType.KeyDown && isFullscreen) {
                    trigger++
                }
                false
            }
        }
        LaunchedEffect(isFullscreen) {
            activity?.let {
                val controller = androidx.core.view.WindowCompat.getInsetsController(it.window, it.window.decorView)
                // With the bars hidden, a swipe shows them only for a moment instead of leaving
                // fullscreen.
                controller.systemBarsBehavior = androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                if (isFullscreen) controller.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars()) else controller.show(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            }
        }
        // Entering fullscreen in portrait forces sensor landscape, and leaving fullscreen while in
        // landscape forces portrait. The other two combinations leave orientation unchanged.
        LaunchedEffect(isFullscreen, isLandscape) {
            activity?.let {
                if (isFullscreen && !isLandscape) it.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else if (!isFullscreen && isLandscape) it.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // Refocusing the view after each change keeps key presses reaching the Surface's
            // onKeyEvent handler.
            view.requestFocus()
        }
        // The keep-screen-on flag lasts as long as this composable stays in the composition and is
        // cleared when it leaves.
        DisposableEffect(Unit) { val window = activity?.window; window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); onDispose { window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) } }
        // Exactly one of these two handlers is enabled at a time: Back first leaves fullscreen,
        // then opens the exit dialog.
        BackHandler(enabled = isFullscreen) { isFullscreen = false }
        BackHandler(enabled = !isFullscreen) { showExitDialog = true }
        Surface(modifier = Modifier.fillMaxSize().onKeyEvent(onKeyEvent), color = Color(0xFF0F171E)) {
            Scaffold(containerColor = Color.Transparent, bottomBar = { AnimatedVisibility(visible = !isFullscreen, enter = expandVertically(), exit = shrinkVertically()) { AdBanner(adUnitId = AdManager.config.bannerId, modifier = Modifier.fillMaxWidth()) } }) { padding ->
                Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                    when {
                        // Error is checked before loading, so an error shows even while loading is
                        // still true.
                        error != null -> ErrorView(message = error!!, onRetry = { viewModel.load() })
                        loading -> SplashView()
                        else -> MainActivityContent(vm = viewModel, loading = loadingState, error = errorState, channels = channels, isFs = fullscreenState, selected = selected, activity = activity, trigger = triggerState, isLandscape = isLandscape, query = query, isSearch = isSearchOpen, showSet = settingsState, isTv = isTv, isTablet = isTablet, isPhone = isPhone, category = category)
                    }
                }
            }
        }
        // finish runs as the callback of showInterstitial. The elvis branch finishes directly only
        // when the left side evaluates to null.
        if (showExitDialog) { AlertDialog(onDismissRequest = { showExitDialog = false }, title = { Text(text = "Exit App", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = Color.White) }, text = { Text(text = "Do you want to exit the app?", style = MaterialTheme.typography.bodyMedium, color = Color.White) }, confirmButton = { TextButton(onClick = { activity?.showInterstitial { activity.finish() } ?: activity?.finish() }) { Text("Exit", color = Color(0xFFFF4444), fontWeight = FontWeight.Bold) } }, dismissButton = { TextButton(onClick = { showExitDialog = false }) { Text("Cancel", color = Color(0xFF4285F4), fontWeight = FontWeight.Bold) } }, containerColor = Color(0xFF1B2530), shape = RoundedCornerShape(16.dp)) }
        // Settings closes before the privacy policy opens, so only one of these dialogs is shown
        // at a time.
        if (showSettings) { SettingsDialogView(onDismiss = { showSettings = false }, onOpenPrivacy = { showSettings = false; showPrivacyPolicy = true }) }
        if (showPrivacyPolicy) { PrivacyPolicyDialogView(onDismiss = { showPrivacyPolicy = false }) }
    }
}
