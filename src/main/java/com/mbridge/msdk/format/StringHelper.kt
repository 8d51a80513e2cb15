/*
 * Gathers stateless static helpers, callable from Java as static methods, that build strings with
 * StringBuilder and log them, map small integer codes to names or sizes, test single bits and
 * create collections or iterators. Builder helpers either return the finished String or hand back
 * the StringBuilder for more appending. Null string pieces are appended as the text "null", as
 * StringBuilder.append does.
 */
package com.mbridge.msdk.format

import android.util.Log
import android.widget.RelativeLayout
import com.mbridge.msdk.foundation.controller.SdkController
import com.mbridge.msdk.foundation.same.report.ReportEvent
import com.mbridge.msdk.foundation.tools.DisplayUtil
import com.mbridge.msdk.foundation.tools.LogHelper
import kotlin.jvm.internal.Intrinsics

object StringHelper {
    @JvmStatic
    fun addRuleWithSubstringId(text: String, start: Int, params: RelativeLayout.LayoutParams, verb: Int) {
        // The rule's anchor id is the hash code of the text from start onward, so equal suffixes
        // give the same id; start past the end throws.
        params.addRule(verb, text.substring(start).hashCode())
    }

    @JvmStatic
    fun logPrefixedInt(prefix: String, value: Int, tag: String?) {
        LogHelper.debug(tag, StringBuilder(prefix).append(value).toString())
    }

    @JvmStatic
    fun logPrefixedThrowable(prefix: String, error: Throwable?, tag: String?) {
        LogHelper.error(tag, StringBuilder(prefix).append(error).toString())
    }

    @JvmStatic
    fun appendMessageAndLog(error: Throwable, buffer: StringBuilder, tag: String?) {
        buffer.append(error.message)
        LogHelper.debug(tag, buffer.toString())
    }

    @JvmStatic
    fun warnPrefixedInt(prefix: String, value: Int, tag: String?) {
        Log.w(tag, StringBuilder(prefix).append(value).toString())
    }

    @JvmStatic
    fun describeSourceType(value: Int): String = when (value) {
        1 -> "SOURCE"
        2 -> "TRANSFORMED"
        3 -> "NONE"
        else -> "null"
    }

    @JvmStatic
    fun describeDecodeStep(value: Int): String = when (value) {
        1 -> "INITIALIZE"
        2 -> "SWITCH_TO_SOURCE_SERVICE"
        3 -> "DECODE_DATA"
        else -> "null"
    }

    @JvmStatic
    fun describeStage(value: Int): String = when (value) {
        1 -> "INITIALIZE"
        2 -> "RESOURCE_CACHE"
        3 -> "DATA_CACHE"
        4 -> "SOURCE"
        5 -> "ENCODE"
        6 -> "FINISHED"
        else -> "null"
    }

    /**
     * Each flag test masks one bit; for example 6 has bit 4 set and bit 1 clear, so isFlag4Set and
     * isFlag1Clear both return true while isFlag2Clear returns false.
     */
    @JvmStatic
    fun isFlag4Set(value: Int): Boolean =
        (value and 4) != 0

    @JvmStatic
    fun isFlag1Clear(value: Int): Boolean =
        (value and 1) == 0

    @JvmStatic
    fun isFlag2Clear(value: Int): Boolean =
        (value and 2) == 0

    /**
     * Kinds 1 to 3 map to 3, 1 and 2; any other kind throws NullPointerException, as do the two
     * size helpers below.
     */
    @JvmStatic
    fun thumbnailKindFor(kind: Int): Int = when (kind) {
        1 -> 3
        2 -> 1
        3 -> 2
        else -> throw NullPointerException()
    }

    /**
     * The height and width tables share their keys: kind 1 gives 96 by 96, kind 2 gives 512 wide
     * by 384 high, and kind 3 gives -1 for both.
     */
    @JvmStatic
    fun thumbnailHeightFor(kind: Int): Int = when (kind) {
        1 -> 96
        2 -> 384
        3 -> -1
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun thumbnailWidthFor(kind: Int): Int = when (kind) {
        1 -> 96
        2 -> 512
        3 -> -1
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int =
        DisplayUtil.dip2px(SdkController.getInstance().getContext(), dp)

    // Length of the text as String.valueOf renders it, so null counts as "null".
    @JvmStatic
    fun lengthWithOffset(text: String?, offset: Int): Int =
        text.toString().length + offset

    /**
     * Delta is reinterpreted as unsigned, so a negative delta subtracts: 10u with -3 gives 7u, and
     * the sum wraps modulo 2^32.
     */
    @JvmStatic
    fun addUnsignedUInt(value: UInt, delta: Int): UInt =
        value + delta.toUInt()

    @JvmStatic
    fun buildReport(key: String?): ReportEvent =
        ReportEvent.Builder(key).build()

    /**
     * Returns whatever action returns for the byte at index.
     */
    @JvmStatic
    fun applyToByte(bytes: UByteArray, index: Int, action: (UByte) -> Any?): Any? =
        action(bytes[index])

    @JvmStatic
    fun appendInt(prefix: String, value: Int, suffix: String?): String =
        StringBuilder(prefix).append(value).append(suffix).toString()

    @JvmStatic
    fun appendTriplePart(first: String, second: String?, third: String?): String =
        StringBuilder(first).append(second).append(third).toString()

    @JvmStatic
    fun appendQuadruplePart(first: String, second: String?, third: String?, fourth: String?): String =
        StringBuilder(first).append(second).append(third).append(fourth).toString()

    /**
     * Mutates the caller's builder and returns its whole content, so earlier text is kept: "x="
     * with 5 and ';' gives "x=5;".
     */
    @JvmStatic
    fun appendIntAndChar(builder: StringBuilder, value: Int, ch: Char): String {
        builder.append(value)
        builder.append(ch)
        return builder.toString()
    }

    @JvmStatic
    fun appendSegments(builder: StringBuilder, s0: String?, s1: String?, s2: String?, s3: String?): String {
        builder.append(s0)
        builder.append(s1)
        builder.append(s2)
        builder.append(s3)
        return builder.toString()
    }

    @JvmStatic
    fun appendCapacity(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): StringBuilder =
        StringBuilder(capacity).append(first).append(second).append(third).append(fourth)

    @JvmStatic
    fun appendTriple(first: String, second: String?, third: String?): StringBuilder =
        StringBuilder(first).append(second).append(third)

    @JvmStatic
    fun appendQuintuple(first: String, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder =
        StringBuilder(first).append(second).append(third).append(fourth).append(fifth)

    /**
     * Always stores a fresh empty list, replacing any list already under key, and returns it so
     * callers fill it in place.
     */
    @JvmStatic
    fun <K, V> putNewArrayList(map: LinkedHashMap<K, ArrayList<V>>, key: K): ArrayList<V> {
        val list = ArrayList<V>()
        map[key] = list
        return list
    }

    @JvmStatic
    fun <K, V> putNewArrayListInMap(map: MutableMap<K, ArrayList<V>>, key: K): ArrayList<V> {
        val list = ArrayList<V>()
        map[key] = list
        return list
    }

    // Checks both arguments for null, reporting them under the given parameter names.
    @JvmStatic
    fun <T> checkedIterator(
        iterable: Iterable<T>?,
        iterableName: String,
        function: Function1<*, *>?,
        functionName: String
    ): Iterator<T> {
        // These checks run before the !! below, so a null argument fails naming the given
        // parameter rather than with a bare NullPointerException.
        Intrinsics.checkNotNullParameter(iterable, iterableName)
        Intrinsics.checkNotNullParameter(function, functionName)
        return iterable!!.iterator()
    }

    /**
     * Covers first through last inclusive; a zero step throws, and 1, 5, 2 yields 1, 3, 5.
     */
    @JvmStatic
    fun progressionIterator(first: Int, last: Int, step: Int): IntIterator =
        IntProgression.fromClosedRange(first, last, step).iterator()

    @JvmStatic
    fun warnWithCapacity(capacity: Int, prefix: String?, value: Int, tag: String?) {
        Log.w(tag, StringBuilder(capacity).append(prefix).append(value).toString())
    }

    @JvmStatic
    fun appendMessageAndLogError(error: Exception, buffer: StringBuilder, tag: String?) {
        buffer.append(error.message)
        LogHelper.error(tag, buffer.toString())
    }

    @JvmStatic
    fun throwIfNotNull(value: Any?) {
        // Only null passes; any non-null value throws ClassCastException.
        if (value != null) throw ClassCastException()
    }
}
