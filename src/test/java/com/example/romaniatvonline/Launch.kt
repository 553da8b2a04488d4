/*
 * Runs the whole app once so its screen can be inspected, rather than checking it. There are no
 * assertions, only a wait of up to 10 s for the grid and a printout of every text node.
 */
package com.example.romaniatvonline

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubApiServer

/**
 * Starts the app as its host does: the stand-in API server, then MainActivity under Robolectric.
 * Once the channel grid shows, prints the text on the screen. Run it with `mvn test -Dtest=Launch`.
 */
@RunWith(AndroidJUnit4::class)
class Launch {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val server = StubApiServer()
        // The property is set before the activity starts, pointing tv.api.url at the stub's
        // address with its free port.
        System.setProperty("tv.api.url", server.url)
        ActivityScenario.launch(MainActivity::class.java).use {
            // A scrollable node appears only once the channel grid shows; waitUntil throws if none
            // appears within 10 s.
            rule.waitUntil(10_000) { rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
            // Passing true searches the unmerged tree, so each text prints on its own instead of
            // merged into its parent's.
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true).fetchSemanticsNodes()
                .forEach { node -> node.config[SemanticsProperties.Text].forEach { println(it.text) } }
        }
        server.stop()
    }
}
