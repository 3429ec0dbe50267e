/*
 * Computes one of four values in call(), picked by kind: a zzt built from a zzht field, a Base64
 * JPEG snapshot of a view, a value from an analytics instance, or, for kind 1, an
 * IllegalStateException thrown after touching zzjd's state.
 */
package ads.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import android.view.View
import com.google.android.gms.internal.measurement.zzt
import com.google.android.gms.measurement.internal.zzbh
import com.google.android.gms.measurement.internal.zzht
import com.google.android.gms.measurement.internal.zzjd
import com.google.android.gms.measurement.internal.zzpg
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

class ViewSnapshotCallable : Callable<Any> {
    val kind: Int
    val source: Any

    constructor(source: Any, kind: Int) {
        this.kind = kind
        this.source = source
    }

    constructor(rootView: View) {
        kind = 2
        // Held weakly so a waiting snapshot does not keep the view alive.
        source = WeakReference(rootView)
    }

    constructor(zzjd: zzjd, zzbh: zzbh, str: String) {
        kind = 1
        source = zzjd
    }

    override fun call(): Any {
        return when (kind) {
            0 -> {
                zzt((source as zzht).l)
            }
            1 -> {
                // Kind 1 always ends by throwing, so call() yields no value for it.
                val zzjd = source as zzjd
                zzjd.a.V()
                val h = zzjd.a.h
                zzpg.T(h)
                h.i()
                throw IllegalStateException("Unexpected call on client side")
            }
            2 -> {
                val view = (source as WeakReference<View>).get()
                // Returns an empty string when the view is gone or has a zero side, where
                // createBitmap would throw IllegalArgumentException.
                if (view == null || view.width == 0 || view.height == 0) {
                    ""
                } else {
                    // RGB_565 drops alpha at two bytes per pixel, so a 1080 x 1920 view takes
                    // 4,147,200 bytes before JPEG at quality 10 shrinks it.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
                    view.draw(Canvas(bitmap))
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream)
                    // NO_WRAP keeps line breaks out of the string.
                    Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
                }
            }
            else -> {
                (source as FirebaseAnalytics).a.zzG()
            }
        }
    }
}
