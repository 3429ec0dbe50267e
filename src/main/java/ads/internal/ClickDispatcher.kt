/*
 * One dialog click listener whose kind picks the action. Kinds 0 and 2 set the k flag of a cg0 to
 * false. Kind 1 builds a VIEW intent for cg0.q with Custom Tabs extras and passes it to g_2.a.
 * Kind 3 calls cg0's b$1. Any other kind stores the clicked index in an AtomicInteger. target must
 * have the type its kind casts to.
 */
package ads.internal

import ads_mobile_sdk.cg0
import java.util.concurrent.atomic.AtomicInteger

class ClickDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : android.content.DialogInterface.OnClickListener {

    override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val host = target as cg0
                host.k.set(false)
            }
            1 -> {
                val host = target as cg0
                val builder = host.g_2
                val fallbackUri = cg0.q
                val customTabsIntent =
                    android.content.Intent(android.content.Intent.ACTION_VIEW, fallbackUri)
                val extras = android.os.Bundle()
                // A null session binder under this key still marks the intent as a Custom Tabs
                // request.
                extras.putBinder("android.support.customtabs.extra.SESSION", null)
                val packageName = host.p
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property packageName has not been initialized"
                    )
                extras.putString("com.android.browser.application_id", packageName)
                customTabsIntent.putExtras(extras)
                builder.a(customTabsIntent)
            }
            2 -> {
                val host = target as cg0
                host.k.set(false)
            }
            3 -> {
                cg0.`b$1`(target as cg0)
            }
            else -> {
                // which is the button or item index that the dialog passes to onClick.
                val state = target as AtomicInteger
                state.set(which)
            }
        }
    }
}
