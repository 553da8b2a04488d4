/*
 * Draws the app's views in Compose on a dark palette: splash and error pages, the header with
 * search and settings, category chips, the channel grid, a channel's programme guide, an ad
 * banner, and the settings and privacy dialogs. Each view shows only what it is given and reports
 * taps through callbacks. The caller therefore holds the query, the selected category and channel,
 * and which dialog is open. Both dialogs share one frame with a single Close button.
 */
package com.example.romaniatvonline

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * This is the background of unselected cards and of the dialogs, while Accent marks selected
 * chips, the selected card and buttons.
 */
private val SurfaceColor = Color(0xFF1B2530)
private val Accent = Color(0xFF4285F4)

/**
 * Fills the screen with 24 dp padding and centres its children both ways; the splash and error
 * views use it.
 */
@Composable
private fun Centered(content: @Composable ColumnScope.() -> Unit) = Column(Modifier.fillMaxSize().padding(24.dp),
    Arrangement.Center, Alignment.CenterHorizontally, content)

@Composable
fun SplashView() = Centered {
    Image(painterResource(R.drawable.logo_app), stringResource(R.string.app_name), Modifier.size(96.dp))
    CircularProgressIndicator(Modifier.padding(24.dp), color = Accent)
}

@Composable
fun ErrorView(message: String, onRetry: () -> Unit) = Centered {
    Text(message, color = Color.White, textAlign = TextAlign.Center)
    Button(onRetry, Modifier.padding(16.dp), colors = ButtonDefaults.buttonColors(containerColor = Accent)) { Text("Retry") }
}

@Composable
fun HeaderView(query: String, onQueryChange: (String) -> Unit, isSearchOpen: Boolean, onToggleSearch: () -> Unit,
               onShowSettings: () -> Unit) = Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp),
    verticalAlignment = Alignment.CenterVertically) {
    // While search is open, the text field takes the title's place and all the width left by the
    // two buttons. weight(1f) keeps the icons at the end in both states.
    if (isSearchOpen) TextField(query, onQueryChange, Modifier.weight(1f), placeholder = { Text("Search channels") }, singleLine = true)
    else Text(stringResource(R.string.app_name), Modifier.weight(1f).padding(8.dp), Color.White,
        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    // Closing the search also clears its filter.
    IconButton({ if (isSearchOpen) onQueryChange(""); onToggleSearch() }) {
        // The content description follows the state ("Search" or "Close search"), and the tests
        // find the button by these texts.
        Icon(if (isSearchOpen) Icons.Default.Close else Icons.Default.Search, if (isSearchOpen) "Close search" else "Search", tint = Color.White)
    }
    IconButton(onShowSettings) { Icon(Icons.Default.Settings, "Settings", tint = Color.White) }
}

@Composable
fun CatBarView(categories: List<String>, selected: String, onSelect: (String) -> Unit) =
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), Arrangement.spacedBy(8.dp)) {
        // There is one chip per category, in the given order. A chip is selected only when its
        // text equals selected exactly, so a value missing from the list highlights none.
        categories.forEach { c ->
            FilterChip(c == selected, { onSelect(c) }, { Text(c) }, colors = FilterChipDefaults.filterChipColors(
                labelColor = Color.White, selectedContainerColor = Accent, selectedLabelColor = Color.White))
        }
    }

@Composable
fun ChannelGridView(channels: List<TvChannel>, category: String, onClick: (TvChannel) -> Unit, selectedId: Int?, columns: Int) {
    // Another category starts at the top of the grid.
    val state = remember(category) { LazyGridState() }
    // columns comes from the caller. This lazy grid is the scrollable node the tests wait for as
    // the sign that the channel list has loaded.
    LazyVerticalGrid(GridCells.Fixed(columns), state = state, contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keying by id keeps each card tied to its channel while the list is filtered. Ids must be
        // unique, because lazy lists reject duplicate keys.
        items(channels, key = { it.id }) { ch ->
            val isSelected = ch.id == selectedId
            // Cards have a fixed 64 dp height, and maxLines cuts longer titles. selectable exposes
            // the selected state to accessibility and to tests.
            Box(Modifier.height(64.dp).clip(RoundedCornerShape(8.dp)).background(if (isSelected) Accent else SurfaceColor)
                .selectable(isSelected) { onClick(ch) }.padding(8.dp), Alignment.Center) {
                Text(ch.title, color = Color.White, textAlign = TextAlign.Center, maxLines = 2)
            }
        }
    }
}

@Composable
fun InfoView(channel: TvChannel) = Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
    Text(channel.title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    // Each line shows only when the channel has a guide and that slot is filled; with no
    // epgResponse, only the title shows.
    channel.epgResponse?.now?.let { Programme("Now", it) }
    channel.epgResponse?.next?.let { Programme("Next", it) }
}

@Composable
private fun Programme(label: String, p: EpgData) {
    // Renders, for example, "Now 20:00-21:00: TVR 1 Now Show", with start and end printed as the
    // guide gives them.
    Text("$label ${p.start}-${p.end}: ${p.title}", color = Color.White, style = MaterialTheme.typography.bodyMedium)
    Text(p.desc, color = Color.LightGray, style = MaterialTheme.typography.bodySmall, maxLines = 2)
}

@Composable
fun AdBanner(modifier: Modifier = Modifier, adUnitId: String) {
    // Returning early leaves no AdView in the layout at all when ads are off in the current config
    // or the unit id is empty.
    if (!AdManager.config.adsEnabled || adUnitId.isEmpty()) return
    // The AdView is created and its ad requested once, in the factory. A later recomposition with
    // another adUnitId leaves the existing view as it was.
    AndroidView({ AdView(it).apply { setAdSize(AdSize.BANNER); this.adUnitId = adUnitId; loadAd(AdRequest.Builder().build()) } }, modifier)
}

/**
 * Both the Close button and a dismiss from outside the dialog call the same onDismiss.
 */
@Composable
private fun AppDialog(title: String, onDismiss: () -> Unit, text: @Composable () -> Unit) = AlertDialog(onDismiss,
    confirmButton = { TextButton(onDismiss) { Text("Close", color = Accent, fontWeight = FontWeight.Bold) } },
    title = { Text(title, color = Color.White, fontWeight = FontWeight.Bold) }, text = text,
    containerColor = SurfaceColor, textContentColor = Color.White, shape = RoundedCornerShape(16.dp))

@Composable
fun SettingsDialogView(onDismiss: () -> Unit, onOpenPrivacy: () -> Unit) = AppDialog("Settings", onDismiss) {
    Column {
        Text(stringResource(R.string.app_name))
        TextButton(onOpenPrivacy) { Text("Privacy Policy", color = Accent) }
    }
}

@Composable
fun PrivacyPolicyDialogView(onDismiss: () -> Unit) = AppDialog("Privacy Policy", onDismiss) {
    // The policy is fixed text inside the app, with no link and nothing fetched.
    Text("This app plays the TV channels' public streams and shows their programme guide. It asks for no account " +
        "and keeps no personal data. The channel list, the guide and the streams come from our server and the " +
        "broadcasters. Ads are shown by an ads provider, which may use your device's advertising ID under its own policy.")
}
