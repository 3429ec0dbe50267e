/*
 * A stateless object of separate static helpers for building strings, integer arithmetic, null
 * checks and mapping small integer codes. No helper depends on another.
 */
package ads.internal

import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Intrinsics

object EnumMath {
    @JvmStatic
    fun Iterator<*>.newClassCastException(): ClassCastException {
        // Fails with a NullPointerException when the next element is null
        next()!!
        return ClassCastException()
    }

    @JvmStatic
    fun newBuilderThree(a: String, b: String, c: String): StringBuilder =
        StringBuilder(a).append(b).append(c)

    @JvmStatic
    fun substringTrimmed(trail: Int, lead: Int, text: String): String =
        text.substring(lead, text.length - trail)

    @JvmStatic
    fun StringBuilder.appendInt(text: String, value: Int): String {
        this.append(text)
        this.append(value)
        return this.toString()
    }

    @JvmStatic
    fun StringBuilder.appendAllAndBuild(a: String, b: String, c: String): String {
        this.append(a)
        this.append(b)
        this.append(c)
        return this.toString()
    }

    @JvmStatic
    fun builderAppendInt(value: Int, prefix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    @JvmStatic
    fun String.concatFour(b: String, c: String, d: String): String =
        StringBuilder(this).append(b).append(c).append(d).toString()

    @JvmStatic
    fun Int.scaleAndOffset(numerator: Int, divisor: Int, offset: Int): Int =
        this / numerator * divisor + offset

    @JvmStatic
    fun appendLong(suffix: Long, prefix: String): String =
        StringBuilder(prefix).append(suffix).toString()

    @JvmStatic
    fun String.singletonMap(value: String): Map<String, String> =
        kotlin.collections.mapOf(this to value)

    @JvmStatic
    fun <K, V> HashMap<K, V>.unmodifiableCopy(): Map<K, V> =
        Collections.unmodifiableMap(HashMap(this))

    @JvmStatic
    fun Any?.checkNull() {
        if (this != null) {
            throw ClassCastException()
        }
    }

    @JvmStatic
    fun Int.scaleClamp(multiplier: Int, divisor: Int, offset: Int, minimum: Int): Int {
        // Multiplies before dividing. For example, 7 with multiplier 3, divisor 2, offset 1 and
        // minimum 12 gives 21/2 = 10, then 11, and the result is raised to 12.
        val scaled = this * multiplier / divisor + offset
        return kotlin.math.max(scaled, minimum)
    }

    @JvmStatic
    fun Int.hashMix(seed: Int, mul: Int): Int =
        (this.hashCode() + seed) * mul

    @JvmStatic
    fun Array<Any?>.formatLocalized(
        count: Int,
        locale: Locale,
        pattern: String,
        expression: String,
    ): String {
        // Only the first count arguments are used. If count is greater than the array size, the
        // copy is padded with nulls.
        val formatted = String.format(locale, pattern, *Arrays.copyOf(this, count))
        Intrinsics.checkNotNullExpressionValue(formatted, expression)
        return formatted
    }

    @JvmStatic
    fun toLowerLocalized(
        locale: Locale?,
        localeExpression: String,
        text: String,
        targetLocale: Locale,
        resultExpression: String,
    ): String {
        // A null locale throws NullPointerException naming localeExpression. Lowercasing uses
        // targetLocale, not locale.
        Intrinsics.checkNotNullExpressionValue(locale, localeExpression)
        val lowered = text.lowercase(targetLocale)
        Intrinsics.checkNotNullExpressionValue(lowered, resultExpression)
        return lowered
    }

    @JvmStatic
    fun <T : Any> MutableList<T>.hashListMix(seed: Int, mul: Int): Int =
        (seed + this.hashCode()) * mul

    @JvmStatic
    fun Int.toIndex(): Int = when (this) {
        1 -> 0
        2 -> 1
        3 -> 2
        4 -> -1
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun Int.shiftOrdinal(): Int = when (this) {
        0 -> 1
        1 -> 2
        2 -> 3
        3 -> 4
        4 -> 5
        5 -> 6
        6 -> 7
        7 -> 8
        8 -> 9
        9 -> 10
        10 -> 11
        11 -> 12
        12 -> 13
        else -> 0
    }

    @JvmStatic
    fun Int.getNumber(): Int {
        // Input 5 throws here, before the when, so its -1 branch is never reached. Values outside
        // 1 to 5 throw NullPointerException.
        if (this == 5) {
            throw IllegalArgumentException("Can't get the number of an unknown enum value.")
        }
        return when (this) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            5 -> -1
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun java.lang.StringBuilder.appendAll(a: String, b: String, c: String) {
        this.append(a)
        this.append(b)
        this.append(c)
    }

}
