/*
 * On dismissal, sets the owner's k flag to false. slot is never read.
 */
package ads.internal

import ads_mobile_sdk.cg0

class DismissCallback(@JvmField val owner: cg0, @JvmField val slot: Int) :
    android.content.DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: android.content.DialogInterface?) {
        owner.k.set(false)
    }
}
