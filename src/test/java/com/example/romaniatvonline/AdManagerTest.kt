/*
 * Checks AdManager against the stub ads SDK under Robolectric. An interstitial is shown, and a new
 * one loaded, only on every clicksInterval-th call. A config with ads off loads nothing yet still
 * calls back. setUp clears the change counter and both cached ads, since AdManager keeps them
 * between tests.
 */
package com.example.romaniatvonline

import android.app.Activity
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class AdManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var done = 0

    @Before fun setUp() {
        resetInterstitialCounter()
        AdManager.interstitialAd = null
        AdManager.appOpenAd = null
    }

    @Test fun interstitialShowsOnEveryIntervalthChangeOnly() {
        AdManager.config = AdsConfig(interstitialId = "i", clicksInterval = 2)
        // Call 1 runs with no ad loaded yet, and onDone still runs, as the final count of 4 shows.
        AdManager.showInterstitial(activity) { done++ }
        AdManager.loadInterstitial(activity)
        val ad = AdManager.interstitialAd
        AdManager.showInterstitial(activity) { done++ }
        val next = AdManager.interstitialAd
        // With clicksInterval 2, call 2 shows the loaded ad and loads its replacement. Call 3
        // keeps that replacement, and call 4 replaces it again.
        assertNotSame(ad, next)
        AdManager.showInterstitial(activity) { done++ }
        assertSame(next, AdManager.interstitialAd)
        AdManager.showInterstitial(activity) { done++ }
        assertNotSame(next, AdManager.interstitialAd)
        assertEquals(4, done)
    }

    @Test fun adsDisabledLoadAndShowNothing() {
        AdManager.appContext = activity.applicationContext
        // With ads off, setConfig must leave both ads unloaded, and showInterstitial still calls
        // onDone so the caller goes on.
        AdManager.setConfig(AdsConfig(adsEnabled = false, interstitialId = "i", appOpenId = "o", clicksInterval = 1))
        assertNull(AdManager.interstitialAd)
        assertNull(AdManager.appOpenAd)
        AdManager.showInterstitial(activity) { done++ }
        assertEquals(1, done)
    }
}
