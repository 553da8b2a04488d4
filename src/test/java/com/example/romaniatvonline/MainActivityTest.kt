/*
 * Drives the whole app under Robolectric against StubApiServer. It covers launch, load failure and
 * retry, category and search filtering, channel selection and its stream, the guide, fullscreen,
 * layouts by screen size, dialogs, exit and ads. setUp points tv.api.url at a fresh server and
 * resets AdManager's change counter before each launch, and tearDown closes the activity and then
 * the server. Helpers find cards by title among selectable nodes, walk the View tree for VideoView
 * and AdView, and read the player's URI and headers by reflection.
 */
package com.example.romaniatvonline

import android.content.pm.ActivityInfo
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.VideoView
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StubApiServer

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * This is a var because the retry test replaces it with a new server on the same port;
     * tearDown stops whichever server is current.
     */
    private var server = StubApiServer()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * These are the channel titles the tests expect from the stub's data. assertGrid and columns()
     * check them against what the grid shows.
     */
    private val titles = listOf("TVR 1", "Digi 24", "Antena 3", "Digi Sport 1", "Kiss TV", "Minimax", "Film Now")

    @Before fun setUp() {
        System.setProperty("tv.api.url", server.url)
        resetInterstitialCounter()
    }

    @After fun tearDown() {
        scenario.close()
        server.stop()
    }

    private fun launch(waitForChannels: Boolean = true) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Tests that expect the load to fail pass false, since no grid would ever appear.
        if (waitForChannels) waitFor(hasScrollToIndexAction())
    }

    private fun waitFor(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onActivity runs the block on the main thread and returns after it, so a is set by the time
     * it is read.
     */
    private fun activity(): MainActivity { lateinit var a: MainActivity; scenario.onActivity { a = it }; return a }

    private fun card(title: String) = rule.onNode(hasText(title) and isSelectable())

    /**
     * Shown titles are scrolled to, because the lazy grid composes only visible rows, and the
     * scroll fails if a title is absent. Hidden titles must have no card at all.
     */
    private fun assertGrid(vararg shown: String) = titles.forEach {
        if (it in shown) rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(it))
        else card(it).assertDoesNotExist()
    }

    /**
     * A depth-first walk from the decor view that collects every view of the type. Matches are
     * returned without searching inside them.
     */
    private fun <T : View> views(type: Class<T>, v: View = activity().window.decorView): List<T> =
        if (type.isInstance(v)) listOf(type.cast(v)!!)
        else (v as? ViewGroup)?.children?.flatMap { views(type, it) }?.toList().orEmpty()

    /** The URL and headers that the player's VideoView was given. */
    private fun playing(): Pair<String, Any?> {
        // Letting Compose settle first makes sure the current channel's VideoView exists; single()
        // fails if there is none or more than one.
        rule.waitForIdle()
        val video = views(VideoView::class.java).single()
        assertTrue(video.isPlaying)
        // mUri and mHeaders are VideoView's private fields. Reading them by reflection shows
        // exactly what setVideoURI was given.
        fun field(name: String) = VideoView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(video)
        return field("mUri").toString() to field("mHeaders")
    }

    private fun stream(slug: String) = "http://stream.tv-api.example/$slug/index.m3u8"

    /**
     * Going through the dispatcher lets the app's back callbacks handle it as they would a system
     * back press.
     */
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Columns of the grid: the cards on the first card's row. */
    private fun columns(): Int {
        // Counts how many of the first four cards share TVR 1's top edge. For example, with 3
        // columns, TVR 1, Digi 24 and Antena 3 match while Digi Sport 1 starts the next row,
        // giving 3. Counts above 4 cannot be measured this way.
        val top = card("TVR 1").getUnclippedBoundsInRoot().top
        return titles.take(4).count { card(it).getUnclippedBoundsInRoot().top == top }
    }

    @Test fun startShowsMainScreenWithFirstChannelPlaying() {
        launch()
        // The screen must stay on while the app runs.
        assertTrue(activity().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        card("TVR 1").assertIsSelected()
        rule.onNodeWithText("Toate").assertIsSelected()
        assertEquals(stream("tvr-1"), playing().first)
        // The default Robolectric portrait phone gets two columns.
        assertEquals(2, columns())
        // The bottom bar's banner and the one under the grid
        val banners = views(AdView::class.java)
        // The stub AdView keeps the unit id as given and measures 50 dp high, so a height above 0
        // means each banner was actually laid out.
        assertEquals(listOf("stub-banner", "stub-banner"), banners.map { it.adUnitId })
        assertTrue(banners.all { it.height > 0 })
    }

    @Test fun loadErrorShowsRetryThatLoadsOnceApiIsBack() {
        // The port is kept so that the new server answers at the same URL the app already uses.
        val port = server.url.substringAfterLast(':').trimEnd('/').toInt()
        server.stop()
        launch(waitForChannels = false)
        waitFor(hasText("Retry"))
        rule.onNodeWithText("Ne pare rău, reveniți cât mai repede posibil!").assertExists()
        // The server restarts on the old port while the error page is up, so Retry alone must
        // bring the list in.
        server = StubApiServer(port)
        rule.onNodeWithText("Retry").performClick()
        waitFor(hasScrollToIndexAction())
        card("TVR 1").assertIsSelected()
    }

    @Test fun categoryShowsOnlyItsGenreWithDiacriticSpellings() {
        launch()
        // Each chip must leave exactly the listed cards, and Toate brings all seven back.
        rule.onNodeWithText("Stiri").performClick()
        assertGrid("Digi 24", "Antena 3")
        rule.onNodeWithText("Muzica").performClick()
        assertGrid("Kiss TV")
        rule.onNodeWithText("Toate").performClick()
        assertGrid(*titles.toTypedArray())
    }

    @Test fun searchFiltersTitlesInAnyCaseOverTheCategory() {
        launch()
        // Sport is chosen first to show that search ignores the category. Typing DIGI shows both
        // Digi channels, and closing search, which clears the query, falls back to the Sport
        // filter alone.
        rule.onNodeWithText("Sport").performClick()
        rule.onNodeWithContentDescription("Settings").assertExists()
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("DIGI")
        assertGrid("Digi 24", "Digi Sport 1")
        rule.onNodeWithContentDescription("Close search").performClick()
        assertGrid("Digi Sport 1")
    }

    @Test fun tappingACardSelectsTheChannel() {
        launch()
        card("Antena 3").performClick()
        card("Antena 3").assertIsSelected()
        card("TVR 1").assertIsNotSelected()
        assertEquals(stream("antena-3"), playing().first)
        // The selected channel's guide line follows the selection.
        rule.onNodeWithText("Now 20:00-21:00: Antena 3 Now Show").assertExists()
    }

    @Test fun programmeGuideIsStoredOnEachChannelAndShown() {
        launch()
        waitFor(hasText("Now 20:00-21:00: TVR 1 Now Show"))
        rule.onNodeWithText("Next 21:00-22:00: TVR 1 Next Show").assertExists()
        val vm = ViewModelProvider(activity())[TvViewModel::class.java]
        // The guide arrives after the list, so the test waits until six of the seven channels
        // carry one; film-now has none and stays null.
        rule.waitUntil(10_000) { vm.filteredChannels.value.count { it.epgResponse != null } == 6 }
        assertEquals("Kiss TV Next Show", vm.filteredChannels.value.first { it.slug == "kiss-tv" }.epgResponse?.next?.title)
        assertEquals(null, vm.filteredChannels.value.first { it.slug == "film-now" }.epgResponse)
    }

    @Test fun playerPlaysTheStreamWithItsReferer() {
        launch()
        // TVR 1 has no referer, so its header map is null, while Digi 24 sends its referer as a
        // header.
        assertEquals(stream("tvr-1") to null, playing())
        card("Digi 24").performClick()
        assertEquals(stream("digi-24") to mapOf("Referer" to "http://digi.tv-api.example/"), playing())
    }

    private fun barsVisible() = activity().window.decorView.rootWindowInsets?.isVisible(WindowInsets.Type.statusBars())

    @Test fun fullscreenAndBackOutOfIt() {
        launch()
        rule.onNodeWithText("Fullscreen").performClick()
        rule.waitForIdle()
        // Fullscreen requests sensor landscape, hides the category bar and the system bars, and
        // keeps the same stream playing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity().requestedOrientation)
        rule.onNodeWithText("Toate").assertDoesNotExist()
        assertEquals(false, barsVisible())
        assertEquals(stream("tvr-1"), playing().first)
        // Robolectric does not rotate by itself, so this makes the configuration landscape, as
        // after a real turn, before back is pressed.
        RuntimeEnvironment.setQualifiers("+land")
        back()
        rule.waitForIdle()
        // Back leaves fullscreen, asks for portrait again and brings back the bars and the
        // category bar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity().requestedOrientation)
        assertEquals(true, barsVisible())
        rule.onNodeWithText("Toate").assertExists()
    }

    @Test fun nextAndPreviousInFullscreenMoveThroughTheShownList() {
        launch()
        rule.onNodeWithText("Stiri").performClick()
        card("Digi 24").performClick()
        rule.onNodeWithText("Fullscreen").performClick()
        // Advancing the test clock 5 s passes the player's 4 s timer, so the controls are hidden.
        // The D-pad centre key then brings them back.
        rule.mainClock.advanceTimeBy(5_000)
        rule.onNodeWithContentDescription("Next").assertDoesNotExist()
        scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) }
        // In the Stiri list of Digi 24 and Antena 3, Next twice stays on Antena 3 and Previous
        // twice stays on Digi 24. Moving therefore stops at the ends instead of wrapping.
        for ((button, slug) in listOf("Next" to "antena-3", "Next" to "antena-3", "Previous" to "digi-24", "Previous" to "digi-24")) {
            rule.onNodeWithContentDescription(button).performClick()
            assertEquals(stream(slug), playing().first)
        }
    }

    @Test @Config(qualifiers = "+land")
    fun landscapeShowsTwoPanes() {
        launch()
        // In landscape the category bar starts right of the player's Fullscreen button, so the
        // list forms a second pane.
        assertTrue(rule.onNodeWithText("Toate").getUnclippedBoundsInRoot().left >
            rule.onNodeWithText("Fullscreen").getUnclippedBoundsInRoot().right)
        assertEquals(2, columns())
    }

    @Test @Config(qualifiers = "+land-television")
    fun televisionGridHasThreeColumns() {
        launch()
        // The television UI mode in landscape gets three columns.
        assertEquals(3, columns())
    }

    @Test @Config(qualifiers = "w800dp-h1280dp")
    fun tabletPortraitGridHasThreeColumns() {
        launch()
        // A portrait screen 800 dp wide also gets three columns.
        assertEquals(3, columns())
    }

    @Test fun settingsOpensPrivacyPolicyAndEachCloses() {
        launch()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Privacy Policy").assertDoesNotExist()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Privacy Policy").performClick()
        // Opening the policy replaces the settings dialog rather than stacking on it, and each
        // dialog's Close closes only that dialog.
        rule.onNodeWithText("Settings").assertDoesNotExist()
        rule.onNodeWithText("Privacy Policy").assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Privacy Policy").assertDoesNotExist()
    }

    @Test fun backAsksToExitAndExitFinishesAfterTheDueInterstitial() {
        launch()
        back()
        rule.onNodeWithText("Exit App").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Exit App").assertDoesNotExist()
        // These are two channel changes, then Exit as the third step. The interstitial falls due
        // on that step, as in adsFollowTheConfig, so a new ad is loaded before the activity
        // finishes.
        card("Digi 24").performClick()
        card("Antena 3").performClick()
        val ad = AdManager.interstitialAd
        val activity = activity()
        back()
        rule.onNodeWithText("Exit").performClick()
        assertNotSame(ad, AdManager.interstitialAd)
        assertTrue(activity.isFinishing)
    }

    @Test fun adsFollowTheConfig() {
        launch()
        // An interstitial is loaded at start. The first two changes keep it, while the third shows
        // it and loads another, and the selection still moves to Digi Sport 1.
        val ad = AdManager.interstitialAd!!
        card("Digi 24").performClick()
        card("Antena 3").performClick()
        assertSame(ad, AdManager.interstitialAd)
        card("Digi Sport 1").performClick()
        assertNotSame(ad, AdManager.interstitialAd)
        card("Digi Sport 1").assertIsSelected()
        val appOpen = AdManager.appOpenAd!!
        // Leaving the app and coming back shows the app-open ad and loads a new one.
        scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        assertNotSame(appOpen, AdManager.appOpenAd)
    }
}

/** AdManager is one object for the whole test run: its count of channel changes starts again at 0. */
fun resetInterstitialCounter() =
    AdManager::class.java.getDeclaredField("changeCounter").apply { isAccessible = true }.setInt(AdManager, 0)
