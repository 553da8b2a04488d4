// Stand-in for the ads SDK (package com.google.android.gms.ads), which no registry here serves:
// only the members that the app calls. Loads always succeed and a shown ad is at once dismissed.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

open class AdError

class LoadAdError : AdError()

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** Shows the ad: reports it shown, then dismissed. */
fun FullScreenContentCallback?.showAndDismiss() {
    this?.onAdShowedFullScreenContent()
    this?.onAdDismissedFullScreenContent()
}

class AdSize private constructor(val heightDp: Int) {
    companion object { val BANNER = AdSize(50) }
}

/** The banner: a plain box of the banner's height. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    private var adSize = AdSize.BANNER

    fun setAdSize(size: AdSize) { adSize = size }

    /**
     * This only paints a grey background, whereas the real AdView requests an ad over the network
     * and draws it once loaded.
     */
    fun loadAd(request: AdRequest) = setBackgroundColor(0xFF2A3642.toInt())

    override fun onMeasure(widthSpec: Int, heightSpec: Int) = setMeasuredDimension(
        MeasureSpec.getSize(widthSpec), (adSize.heightDp * resources.displayMetrics.density).toInt())
}
