/*
 * Holds the ad settings as Compose state and loads and shows interstitial and app-open ads through
 * the Google Mobile Ads SDK. setConfig stores a fetched AdsConfig and, if appContext was assigned
 * first, starts loading both ad kinds at once. Loaded ads wait in interstitialAd and appOpenAd
 * until a show call uses them. After a dismissal, each show path clears its ad and loads the next
 * one. All of this state lives in the singleton and is shared by every caller.
 */
package com.example.romaniatvonline

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object AdManager {
    // Compose state, so that the banners show once the config is there.
    var config: AdsConfig by mutableStateOf(AdsConfig())
    /**
     * Set by the load callback. It is null until a load succeeds, and null again after a failed
     * load or a dismissal.
     */
    var interstitialAd: InterstitialAd? = null
    var appOpenAd: AppOpenAd? = null
    /**
     * True from the moment the SDK reports an app-open ad on screen until it is dismissed, so a
     * second showAppOpen call returns early.
     */
    private var isShowingAd = false
    /**
     * Counts showInterstitial calls since the last interstitial was shown.
     */
    private var changeCounter = 0
    /** Handed in by MainActivity; the ads are loaded with it once the config is there. */
    var appContext: Context? = null
    /**
     * Only ever flips from false to true; no code here sets it back.
     */
    var contentReady = false
        private set

    @JvmName("applyConfig") // the config property's setter has the name setConfig
    fun setConfig(config: AdsConfig) {
        this.config = config
        // While appContext is still null, storing the config starts no load.
        appContext?.let { loadInterstitial(it); loadAppOpen(it) }
    }

    fun setContentReady() { contentReady = true }

    fun loadInterstitial(context: Context) {
        // Disabled ads or an empty id leave interstitialAd as it is, so showInterstitial keeps
        // running onDone directly.
        if (!config.adsEnabled || config.interstitialId.isEmpty()) return
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, config.interstitialId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { interstitialAd = ad }
            override fun onAdFailedToLoad(adError: LoadAdError) { interstitialAd = null }
        })
    }

    // An interstitial is shown only once every clicksInterval calls; otherwise onDone runs right away.
    fun showInterstitial(activity: Activity, onDone: () -> Unit) {
        if (!config.adsEnabled) { onDone(); return }
        // With clicksInterval 3, calls one and two run onDone at once and call three shows the ad.
        // If no ad is loaded on call three, the counter keeps growing and the next call with a
        // loaded ad shows it.
        changeCounter++
        if (changeCounter >= config.clicksInterval && interstitialAd != null) {
            changeCounter = 0
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    loadInterstitial(activity)
                    onDone()
                }
                // If showing fails, the counter is already zero, so the next attempt waits another
                // full interval.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) { onDone() }
            }
            interstitialAd?.show(activity)
        } else {
            onDone()
        }
    }

    fun loadAppOpen(context: Context) {
        // Same guard as the interstitial loader: disabled ads or an empty id skip the request.
        if (!config.adsEnabled || config.appOpenId.isEmpty()) return
        val adRequest = AdRequest.Builder().build()
        AppOpenAd.load(context, config.appOpenId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) { appOpenAd = ad }
            override fun onAdFailedToLoad(adError: LoadAdError) { appOpenAd = null }
        })
    }

    fun showAppOpen(activity: Activity) {
        // Returns without showing anything when no ad is loaded; this call does not start a load.
        if (!config.adsEnabled || isShowingAd || appOpenAd == null) return
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { isShowingAd = true }
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isShowingAd = false
                // The next app-open ad is requested only after the current one is dismissed.
                loadAppOpen(activity)
            }
        }
        appOpenAd?.show(activity)
    }
}
