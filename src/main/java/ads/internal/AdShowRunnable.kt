/*
 * Shows an ad through one of six fixed pairings of adapter and owner types, chosen by slot. Each
 * branch casts adapter and owner to the types it expects and takes a context from the owner: the
 * result of calling b() on one of its fields, or another owner field when that result is null. It
 * then calls showAd with that context on an ad reference held by the adapter. A null reference
 * throws UninitializedPropertyAccessException, so the failure looks like an unset lateinit. The
 * three ly2 branches hold the adapter's monitor while they read and show.
 */
package ads.internal

import ads_mobile_sdk.di1
import ads_mobile_sdk.gh
import ads_mobile_sdk.ko1
import ads_mobile_sdk.ly2
import ads_mobile_sdk.ow2
import ads_mobile_sdk.q61
import ads_mobile_sdk.sx2
import ads_mobile_sdk.xi1
import ads_mobile_sdk.yh

/**
 * slot fixes the runtime types that adapter and owner must have, and a mismatch fails with
 * ClassCastException at the cast. For example, slot 0 needs a ko1 adapter and a di1 owner.
 */
class AdShowRunnable(
    @JvmField val adapter: q61,
    @JvmField val owner: AdController,
    @JvmField val slot: Int
) : ShowAction {

    override fun show() {
        // Slots 0 to 2 use a ko1 adapter and 3 and 4 use a ly2 adapter. Every other value,
        // including negative ones, takes the else branch, which also uses ly2.
        when (slot) {
            0 -> {
                val host = adapter as ko1
                val controller = owner as di1
                // A null from d.b() falls back to c, so showAd always gets a context here, though
                // it may be null if c is null.
                val context = controller.d.b() ?: controller.c
                val adapterRef = host.d
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property interstitialAd has not been initialized"
                    )
                adapterRef.showAd(context)
            }
            1 -> {
                val host = adapter as ko1
                val controller = owner as gh
                val context = controller.d.b() ?: controller.c
                val adapterRef = host.f
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property appOpenAd has not been initialized"
                    )
                adapterRef.showAd(context)
            }
            2 -> {
                val host = adapter as ko1
                val controller = owner as ow2
                val context = controller.e.b() ?: controller.d
                val adapterRef = host.e
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property rewardedAd has not been initialized"
                    )
                adapterRef.showAd(context)
            }
            3 -> {
                val host = adapter as ly2
                val controller = owner as sx2
                val context = controller.e.b() ?: controller.d
                // The field is read and showAd is called under one lock, so code that synchronizes
                // on the same ly2 instance cannot swap the reference between the two steps.
                synchronized(host) {
                    val adapterRef = host.f
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property rewardedAd has not been initialized"
                        )
                    adapterRef.showAd(context)
                }
            }
            4 -> {
                val host = adapter as ly2
                val controller = owner as xi1
                val context = controller.d.b() ?: controller.c
                synchronized(host) {
                    val adapterRef = host.e
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property interstitialAd has not been initialized"
                        )
                    adapterRef.showAd(context)
                }
            }
            else -> {
                // Every slot outside 0 to 4 reaches this branch and shows the ad held in host.g.
                val host = adapter as ly2
                val controller = owner as yh
                val context = controller.d.b() ?: controller.c
                synchronized(host) {
                    val adapterRef = host.g
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property appOpenAd has not been initialized"
                        )
                    adapterRef.showAd(context)
                }
            }
        }
    }
}
