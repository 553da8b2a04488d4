/*
 * Renders the whole main screen from state handed in by the caller, picking one of four branches
 * in order: a splash while loading, an error view with retry, a black fullscreen player, or the
 * normal layout. The normal layout stacks a header, the selected channel's player and info, a
 * category bar, the channel grid and a banner, placing player and grid side by side in landscape.
 * Reads go through State values, and writes go through the MutableState flags or vm methods.
 * Channel changes from the grid or the fullscreen controls are passed to
 * AdManager.showInterstitial, which receives the vm call as its callback.
 */
package com.example.romaniatvonline

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun MainActivityContent(
    vm                : TvViewModel,
    loading           : State<Boolean>,
    error             : State<String?>,
    channels          : State<List<TvChannel>>,
    isFs              : MutableState<Boolean>,
    selected          : State<TvChannel?>,
    activity          : Activity?,
    trigger           : MutableState<Int>,
    isLandscape       : Boolean,
    query             : State<String>,
    isSearch          : MutableState<Boolean>,
    showSet           : MutableState<Boolean>,
    isTv              : Boolean,
    isTablet          : Boolean,
    isPhone           : Boolean,
    category          : State<String>
) {
    // Branch order matters: loading wins over everything, and an error replaces the UI only when
    // channels is empty, so an error with channels already present still shows the normal layout.
    when {
        loading.value -> SplashView()
        error.value != null && channels.value.isEmpty() ->
            ErrorView(error.value!!) { vm.load() }
        isFs.value -> {
            // The requester is remembered so the same instance stays attached to the Box across
            // recompositions.
            val fr = remember { FocusRequester() }
            Box(Modifier.fillMaxSize().background(Color.Black)
                .focusRequester(fr).focusable()) {
                // Give the fullscreen player focus so remote/keyboard input reaches it
                LaunchedEffect(Unit) { fr.requestFocus() }
                // With no selected channel, fullscreen shows only the focused black Box.
                selected.value?.let { ch ->
                    VideoPlayer(ch, true,
                        { isFs.value = false }, trigger.value,
                        { activity?.let { AdManager.showInterstitial(it) { vm.next() } }
                          trigger.value++ },
                        { activity?.let { AdManager.showInterstitial(it) { vm.prev() } }
                          trigger.value++ })
                }
            }
        }
        else -> Column(Modifier.statusBarsPadding()) {
            // The search button flips isSearch each tap, while the settings button only ever sets
            // showSet to true.
            HeaderView(query.value, { vm.setQ(it) }, isSearch.value,
                { isSearch.value = !isSearch.value }, { showSet.value = true })
            if (isLandscape) {
                Row(Modifier.fillMaxSize()) {
                    // Example: on a TV or tablet the player column takes 1.5 of 2.5 weight units,
                    // 60% of the width; on a phone it takes 1.2 of 2.2, about 55%.
                    Column(Modifier
                        .weight(if (isTv || isTablet) 1.5f else 1.2f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())) {
                        selected.value?.let { ch ->
                            val pm = if (isPhone) Modifier.padding(horizontal=48.dp,vertical=8.dp)
                                     else Modifier.padding(8.dp)
                            VideoPlayer(ch, false, { isFs.value = true },
                                modifier = pm.clip(RoundedCornerShape(12.dp)))
                            InfoView(ch)
                            AdBanner(modifier = Modifier.fillMaxWidth().padding(8.dp),
                                adUnitId = AdManager.config.bannerId)
                        }
                    }
                    Column(Modifier.weight(1f).fillMaxHeight()) {
                        CatBarView(vm.categories, category.value, { vm.setCat(it) })
                        // Landscape grids use 3 columns only on TV; portrait uses 3 only on
                        // tablets.
                        ChannelGridView(channels.value, category.value,
                            { ch -> activity?.let { AdManager.showInterstitial(it) { vm.select(ch) } } },
                            selected.value?.id, if (isTv) 3 else 2)
                    }
                }
            } else {
                selected.value?.let { ch ->
                    VideoPlayer(ch, false, { isFs.value = true },
                        modifier = Modifier.padding(horizontal=8.dp,vertical=4.dp)
                            .clip(RoundedCornerShape(12.dp)))
                    InfoView(ch)
                }
                CatBarView(vm.categories, category.value, { vm.setCat(it) })
                // weight(1f) gives the grid the height left between the category bar and the
                // banner, so the banner stays at the bottom.
                Box(Modifier.weight(1f)) {
                    ChannelGridView(channels.value, category.value,
                        { ch -> activity?.let { AdManager.showInterstitial(it) { vm.select(ch) } } },
                        selected.value?.id, if (isTablet) 3 else 2)
                }
                // Only the portrait banner takes navigation bar padding; in landscape it scrolls
                // with the player column.
                AdBanner(modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
                    adUnitId = AdManager.config.bannerId)
            }
        }
    }
}
