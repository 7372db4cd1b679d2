/*
 * Stand-in for DCloud's UTS runtime (io.dcloud.uts, host program, not served): the members that UTS plugins call.
 * The app is the one that the host stand-in runs under Robolectric; JS callbacks are handed in by the host.
 */
package io.dcloud.uts

import android.content.Context
import org.robolectric.RuntimeEnvironment

object UTSAndroid {
    fun getAppContext(): Context? = RuntimeEnvironment.getApplication()
}

/** A UTS type that must not be null when it crosses to JS. */
annotation class JsonNotNull

/** A UTS object type; it crosses to JS as JSON. */
open class UTSObject

/** The options object that JS passes; the host fills its fields from the JSON. */
open class UTSJSONObject

/** A JS function. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

/** JS's String.prototype.substring: indices clamped to the string, swapped when start > end. */
fun String.substring(start: Number, end: Number? = null): String {
    val from = start.toInt().coerceIn(0, length)
    val to = (end?.toInt() ?: length).coerceIn(0, length)
    return subSequence(minOf(from, to), maxOf(from, to)).toString()
}
