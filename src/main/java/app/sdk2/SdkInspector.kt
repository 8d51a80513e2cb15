/*
 * Supplies pass-through or inert default implementations of several Android, AndroidX and
 * ExoPlayer callback and factory interfaces, plus a recursive JSON-to-descriptor parser and an
 * emoji-aware text deletion helper. Most instance methods return their input, return a constant or
 * do nothing, and the class is open so a subclass can override only what it needs. The bitmap pool
 * keeps nothing, the DRM manager reports any DRM-protected format as unsupported, and the SQLite
 * factory hands its configuration straight to the framework helper. The companion holds a shared
 * mutable instance reference, the parser, the deletion helper and a logger that prefixes messages.
 */
package app.sdk2

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.os.Looper
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.method.KeyListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.sqlite.db.SupportSQLiteOpenHelper

import bitmap.BitmapPool

import cachekey.CacheKeyUpdater

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSession.DrmSessionException
import com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager.DrmSessionReference
import com.google.android.exoplayer2.drm.ErrorStateDrmSession
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS
import com.google.android.exoplayer2.trackselection.ExoTrackSelection.Definition
import com.google.android.exoplayer2.upstream.BandwidthMeter

import unnamed.ClassDescriptor
import unnamed.Descriptor
import unnamed.MethodDescriptor

import emoji.EmojiSpan


import java.security.MessageDigest

import logging.Logger
import logging.Reporter

import org.json.JSONException
import org.json.JSONObject

import sqliteframework.FrameworkSQLiteOpenHelper

import trackselection.AdaptiveTrackSelection
import trackselection.ExoTrackSelection
import trackselection.FixedTrackSelection
import trackselection.TrackSelection

open class SdkInspector : MenuPresenter.Callback, DrmSessionManager, SupportSQLiteOpenHelper.Factory, BitmapPool, CacheKeyUpdater, Reporter, ExoTrackSelection.Factory {
    /**
     * Defaults to false, so callers treat the feature as off unless a subclass overrides it.
     */
    open fun isEnabled(): Boolean = false
    open fun isSpannableEdited(spanner: Spannable): Boolean = false

    /**
     * The connection comes back unchanged, including null, so no wrapping happens by default.
     */
    open fun wrapInputConnection(inputConnection: InputConnection?, editorInfo: EditorInfo): InputConnection? = inputConnection
    open fun wrapKeyListener(listener: KeyListener): KeyListener = listener

    /**
     * These lifecycle and state hooks are empty here and keep no state between calls.
     */
    open fun onDestroy() {}
    open fun onDetach() {}
    open fun setReleased(releaseNeeded: Boolean) {}

    open fun setActive(active: Boolean) {}
    open fun setPaused(paused: Boolean) {}
    open fun onStart() {}
    open fun onStop() {}
    open fun onReset() {}

    override fun onCloseMenu(menu: MenuBuilder, closeAll: Boolean) {}

    /**
     * Returning false reports the submenu as not handled.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean = false

    /**
     * The pool keeps nothing: each bitmap is recycled at once, so the caller must not touch it
     * after handing it over.
     */
    override fun put(bitmap: Bitmap) {
        bitmap.recycle()
    }

    /**
     * Nothing is held, so there is nothing to clear.
     */
    override fun clearMemory() {}

    /**
     * Because put retains nothing, every request allocates a new bitmap of exactly the requested
     * size and config.
     */
    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)

    /**
     * Nothing is written into the digest, so cache keys get no extra bytes from this updater.
     */
    override fun update(keyBytes: ByteArray, value: Any, digest: MessageDigest) {}

    /**
     * Like get, this allocates a new bitmap rather than returning reused pixels.
     */
    override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)

    /**
     * Clear content, with no drmInitData, gets null and needs no session; any protected format
     * gets a session already in the error state, so playback fails with the unsupported-scheme
     * error code.
     */
    override fun acquireSession(context: EventDispatcher?, format: Format): DrmSession? {
        if (format.drmInitData == null) {
            return null
        }
        return ErrorStateDrmSession(DrmSessionException(UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED))
    }

    /**
     * The player and looper are ignored since no session is ever created that would need them.
     */
    override fun setPlayer(looper: Looper, player: PlayerId) {}

    override fun trimMemory(level: Int) {}

    override fun prepare() {}

    /**
     * Each configuration field passes through unchanged: context, name, callback, the no-backup
     * flag and the data-loss-on-recovery flag.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnRecovery
        )
    }

    /**
     * Kept in step with acquireSession: a format with DRM data is reported as unsupported, any
     * other as needing no crypto.
     */
    override fun getCryptoType(format: Format): Int = if (format.drmInitData != null) C.CRYPTO_TYPE_UNSUPPORTED else C.CRYPTO_TYPE_NONE

    /**
     * No session is prepared ahead of time; the EMPTY reference stands for that.
     */
    override fun preacquireSession(context: EventDispatcher?, format: Format): DrmSessionReference = DrmSessionReference.EMPTY

    /**
     * Builds one selection per definition, keeping positions aligned with the input array. For
     * example, [null, one-track definition, three-track definition] gives [null,
     * FixedTrackSelection, AdaptiveTrackSelection].
     */
    open fun createTrackSelections(definitions: Array<Definition?>, bandwidthMeter: BandwidthMeter): Array<TrackSelection?> {
        // Checkpoints are fetched once for all definitions and read below by the same index i.
        val checkpoints = AdaptiveTrackSelection.getAdaptationCheckpoints(definitions)
        val selections = arrayOfNulls<TrackSelection>(definitions.size)
        for (i in definitions.indices) {
            val definition = definitions[i]
            if (definition != null) {
                val tracks = definition.tracks
                // A definition with no tracks leaves null at its index, just like a null
                // definition.
                if (tracks.size != 0) {
                    // A single track leaves nothing to adapt between; two or more get an adaptive
                    // selection using ExoPlayer's default quality-change durations, widened to
                    // Long.
                    selections[i] = if (tracks.size == 1) {
                        FixedTrackSelection(tracks[0], definition.type, definition.group)
                    } else {
                        AdaptiveTrackSelection(
                            definition.group,
                            tracks,
                            definition.type,
                            bandwidthMeter,
                            DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS.toLong(),
                            DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS.toLong(),
                            DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS.toLong(),
                            checkpoints[i]
                        )
                    }
                }
            }
        }
        return selections
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * No resources are held, so release has nothing to free.
     */
    override fun release() {}

    companion object {
        /**
         * Shared and mutable, with nothing in this class assigning it; JvmField exposes it to Java
         * as a plain static field.
         */
        @JvmField
        var instance: SdkInspector? = null

        @JvmStatic
        @Throws(JSONException::class)
        fun parseConfig(props: JSONObject): Descriptor {
            val name = props.optString("name", "")
            val classesName: Array<String>? = if (props.has("classesName")) {
                val arr = props.getJSONArray("classesName")
                Array(arr.length()) { i -> arr.getString(i) }
            } else {
                null
            }
            val classesNameXOR: Array<String>? = if (props.has("classesNameXOR")) {
                val arr = props.getJSONArray("classesNameXOR")
                Array(arr.length()) { i -> arr.getString(i) }
            } else {
                null
            }
            val classes: Array<ClassDescriptor>? = if (props.has("classes")) {
                val classArr = props.getJSONArray("classes")
                Array(classArr.length()) { i ->
                    val classProp = classArr.getJSONObject(i)
                    val className = classProp.optString("name", "")
                    // A field is either a plain name or a (name, type) pair
                    val fields: Array<Any>? = if (classProp.has("fields")) {
                        val fieldArr = classProp.getJSONArray("fields")
                        Array(fieldArr.length()) { j ->
                            val field = fieldArr[j]
                            if (field is String) {
                                field
                            } else {
                                val fieldProp = field as? JSONObject
                                (fieldProp?.get("name") as String) to fieldProp?.optString("type")
                            }
                        }
                    } else {
                        null
                    }
                    val methods: Array<MethodDescriptor>? = if (classProp.has("methods")) {
                        val methodArr = classProp.getJSONArray("methods")
                        Array(methodArr.length()) { j ->
                            val methodProp = methodArr.getJSONObject(j)
                            // A missing name becomes "", and both flags default to false.
                            MethodDescriptor(
                                methodProp.optString("name", ""),
                                methodProp.optBoolean("requireContext", false),
                                methodProp.optBoolean("isBool", false)
                            )
                        }
                    } else {
                        null
                    }
                    ClassDescriptor(className, fields, methods)
                }
            } else {
                null
            }
            val deps: Array<Descriptor>? = if (props.has("deps")) {
                val depsArr = props.getJSONArray("deps")
                // Each dependency is parsed by this same function, so nesting in the JSON is
                // mirrored in the descriptor tree.
                Array(depsArr.length()) { i ->
                    parseConfig(depsArr.getJSONObject(i))
                }
            } else {
                null
            }
            return Descriptor(name, classesName, classesNameXOR, classes, deps)
        }

        /**
         * Deletes the text around a collapsed selection, widening the range so that any
         * [EmojiSpan] it touches is removed as a whole. Returns true if something was deleted.
         */
        @JvmStatic
        fun deleteSurroundingText(inputConnection: InputConnection?, spanner: Editable?, beforeLength: Int, afterLength: Int, isComposing: Boolean): Boolean {
            // Null arguments or negative lengths are refused before the text is read.
            if (spanner == null || inputConnection == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            var selectionStart = Selection.getSelectionStart(spanner)
            var selectionEnd = Selection.getSelectionEnd(spanner)
            // A missing selection reads as -1, and only a collapsed cursor is handled; a real
            // selection returns false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            var startIndex: Int
            var endIndex: Int
            // When composing, lengths count code points, so a surrogate pair counts as one;
            // otherwise they count chars.
            if (isComposing) {
                // Count code points backwards; an unpaired surrogate makes the range invalid
                var backward: Int
                var ch: Char
                start@ do {
                    var seenSurrogate = false
                    backward = Math.max(beforeLength, 0)
                    val spannerLen = spanner.length
                    // A cursor beyond the text length makes the range invalid, which is reported
                    // as -1.
                    if (selectionStart >= 0 && spannerLen >= selectionStart && backward >= 0) {
                        while (backward != 0) {
                            // Running past the text start clamps the start to 0, unless half a
                            // pair is pending. For example, with text "ab", cursor 2 and
                            // beforeLength 5, the walk reaches index -1 and the start becomes 0.
                            if (--selectionStart < 0) {
                                if (seenSurrogate) {
                                    selectionStart = -1
                                    break@start
                                }
                                selectionStart = 0
                                break@start
                            }
                            ch = spanner[selectionStart]
                            // Walking backwards, a low surrogate must be preceded by a high one.
                            // For example, with "a" followed by a pair at 1 and 2, cursor 3 and
                            // beforeLength 1, the start ends at 1 and two chars are covered.
                            if (seenSurrogate) {
                                if (!Character.isHighSurrogate(ch)) {
                                    selectionStart = -1
                                    break@start
                                }
                                backward--
                                seenSurrogate = false
                            } else if (Character.isSurrogate(ch)) {
                                // Met first while walking backwards, a high surrogate has no
                                // partner after it, so it is unpaired.
                                if (Character.isHighSurrogate(ch)) {
                                    selectionStart = -1
                                    break@start
                                }
                                seenSurrogate = true
                            } else {
                                backward--
                            }
                        }
                        break@start
                    }
                    selectionStart = -1
                    break@start
                } while (true)
                // Count code points forwards in the same way
                var forward: Int
                endSearch@ do {
                    var seenSurrogate = false
                    forward = Math.max(afterLength, 0)
                    val spannerLen = spanner.length
                    if (selectionEnd >= 0 && spannerLen >= selectionEnd && forward >= 0) {
                        while (forward != 0) {
                            // Reaching the text end clamps the end there, unless a high surrogate
                            // is still waiting for its low half.
                            if (selectionEnd >= spannerLen) {
                                if (seenSurrogate) {
                                    endIndex = -1
                                    break@endSearch
                                }
                                endIndex = selectionEnd
                                break@endSearch
                            }
                            // Forwards the order reverses: a high surrogate must be followed by a
                            // low one before the pair counts once. For example, with a pair at 0
                            // and 1, cursor 0 and afterLength 1, the end is 2.
                            ch = spanner[selectionEnd]
                            if (seenSurrogate) {
                                if (!Character.isLowSurrogate(ch)) {
                                    endIndex = -1
                                    break@endSearch
                                }
                                forward--
                                selectionEnd++
                                seenSurrogate = false
                            } else if (Character.isSurrogate(ch)) {
                                // Met first while walking forwards, a low surrogate has no partner
                                // before it, so it is unpaired.
                                if (Character.isLowSurrogate(ch)) {
                                    endIndex = -1
                                    break@endSearch
                                }
                                selectionEnd++
                                seenSurrogate = true
                            } else {
                                forward--
                                selectionEnd++
                            }
                        }
                        endIndex = selectionEnd
                        break@endSearch
                    }
                    endIndex = -1
                    break@endSearch
                } while (true)

                startIndex = selectionStart
                // An unpaired surrogate or an out-of-range cursor on either side cancels the
                // deletion.
                if (startIndex == -1 || endIndex == -1) {
                    return false
                }
            } else {
                // Char counts are clamped to the text. For example, with length 10, cursor 3,
                // before 5 and after 4, the range is [0, 7).
                startIndex = Math.max(selectionStart - beforeLength, 0)
                endIndex = Math.min(selectionEnd + afterLength, spanner.length)
            }

            val spans = spanner.getSpans(startIndex, endIndex, EmojiSpan::class.java)
            // With no EmojiSpan in the range nothing is deleted and false is returned, leaving the text
            // as it was.
            if (spans == null || spans.size <= 0) {
                return false
            }
            // Each EmojiSpan that getSpans returns for the range is widened into the deletion, so it is
            // removed whole and never left half-cut.
            for (span in spans) {
                val spanStart = spanner.getSpanStart(span)
                val spanEnd = spanner.getSpanEnd(span)
                // Each span can only grow the range. For example, a span at 4..6 and a range of
                // 5..7 give 4..7.
                startIndex = Math.min(spanStart, startIndex)
                endIndex = Math.max(spanEnd, endIndex)
            }
            // Wrapping the deletion in a batch edit lets the input method see it as one change
            // rather than intermediate states.
            inputConnection.beginBatchEdit()
            // The bounds are clamped again because EmojiSpan ends can lie outside what the text now
            // holds.
            spanner.delete(Math.max(startIndex, 0), Math.min(endIndex, spanner.length))
            inputConnection.endBatchEdit()
            // True means a deletion was issued, not that any particular number of chars was
            // removed.
            return true
        }

        @JvmStatic
        fun log(message: String) {
            // The fixed prefix lets these messages be picked out of shared log output.
            Logger.log("SdkInspector: $message")
        }
    }
}
