/*
 * Exercises SdkInspector and CallbackAdapter, two classes that each bundle unrelated behaviours,
 * plus a few small helpers. SdkInspector is used statically for config parsing and
 * input-connection editing. An instance of it also serves as a DRM session source, a
 * track-selection factory and a SQLite helper factory. CallbackAdapter takes an integer kind and
 * that kind's arguments, then runs through execute, create or invoke, covering event-store upload
 * bookkeeping, viewport checks on video tracks and event-logger output. The format and parameters
 * helpers build the formats and selector parameters the track tests need.
 */
@file:Suppress("DEPRECATION")

package app.library

import analytics.EventTime
import android.text.Selection
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.BaseInputConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.dispatch.CallbackAdapter
import app.sdk2.SdkInspector
import app.worker.ConstraintsTracker
import app.worker.trackConstraints
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.ErrorStateDrmSession
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.ironsource.MessageToNative
import com.mbridge.msdk.format.StringHelper
import common.EventLogger
import emoji.EmojiSpan
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.flowOf
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import persistence.EventStore
import scheduling.Uploader
import trackselection.*
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection.Definition
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import androidx.work.impl.model.WorkSpec
import kotlin.coroutines.EmptyCoroutineContext

private val ctx get() = org.robolectric.RuntimeEnvironment.getApplication()
// A format of the given size; -1 (Format.NO_VALUE) leaves a dimension unknown.
private fun format(width: Int = Format.NO_VALUE, height: Int = Format.NO_VALUE) = Format.Builder().setWidth(width).setHeight(height).build()
// Selector parameters with the given viewport; Int.MAX_VALUE leaves a dimension unset.
private fun parameters(viewportWidth: Int = Int.MAX_VALUE, viewportHeight: Int = Int.MAX_VALUE) =
    DefaultTrackSelector.Parameters.Builder().setViewportSize(viewportWidth, viewportHeight, true).build()

@RunWith(RobolectricTestRunner::class)
class SdkInspectorTest {
    @Test
    fun configDrmTracksAndDatabase() {
        // Field entries may be a bare name or an object with name and type, so the second entry
        // becomes the pair g to int; deps become children, and an absent required list stays null.
        val d = SdkInspector.parseConfig(JSONObject("""{"name":"a","classes":[{"name":"C","fields":["f",{"name":"g","type":"int"}]}],"deps":[{"name":"b"}]}"""))
        assertEquals("g" to "int", d.classes!![0].fields!![1])
        assertEquals("b", d.children!![0].name)
        assertNull(d.requiredClassNames)
        val inspector = SdkInspector()
        // A format with no DRM data gets no session.
        assertNull(inspector.acquireSession(null, Format.Builder().build()))
        val drm = Format.Builder().setDrmInitData(DrmInitData(DrmInitData.SchemeData(C.WIDEVINE_UUID, "video/mp4", null))).build()
        // A Widevine-scheme format gets a session that is already in an error state, carrying the
        // code the test expects.
        assertEquals(6001, (inspector.acquireSession(null, drm) as ErrorStateDrmSession).error?.errorCode)
        assertEquals(1, inspector.getCryptoType(drm))
        val g = TrackGroup(format(), format())
        // Definitions map to selections by index: one track gives a fixed selection of that track,
        // null stays null, and two tracks give an adaptive selection.
        val s = inspector.createTrackSelections(arrayOf(Definition(g, 1), null, Definition(g, 0, 1)), DefaultBandwidthMeter.getSingletonInstance(ctx))
        assertArrayEquals(intArrayOf(1), (s[0] as FixedTrackSelection).tracks)
        assertNull(s[1])
        assertEquals(1, (s[2] as AdaptiveTrackSelection).adaptationCheckpoints.size)
        val cb = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE t (x)")
            override fun onUpgrade(db: SupportSQLiteDatabase, o: Int, n: Int) {}
        }
        // The insert works only if the helper returned by create ran onCreate and made table t.
        inspector.create(SupportSQLiteOpenHelper.Configuration(ctx, "i.db", cb, false, false)).writableDatabase.execSQL("INSERT INTO t VALUES (1)")
    }

    @Test
    fun deleteSurroundingTextTakesWholeSpan() {
        // Characters are a, b, a surrogate pair for one emoji at indexes 2 and 3, then c and d;
        // the span covers the emoji, and the cursor sits between c and d.
        val text = SpannableStringBuilder("ab\uD83D\uDE00cd")
        text.setSpan(EmojiSpan(), 2, 4, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        Selection.setSelection(text, 5)
        val ic = BaseInputConnection(View(ctx), false)
        // Deleting two chars before offset 5 would reach into the emoji at index 3, so the whole
        // span goes instead, from 2 to 5, leaving abd.
        assertTrue(SdkInspector.deleteSurroundingText(ic, text, 2, 0, true))
        assertEquals("abd", text.toString())
        assertFalse(SdkInspector.deleteSurroundingText(ic, text, 1, 0, false))
    }
}

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    @Test
    fun uploaderDeletesEventsAndCountsDrops() {
        val store = EventStore(ctx, null)
        // Three events, with ids 1 to 3.
        for (i in 1..3) store.writableDatabase.execSQL("INSERT INTO events (_id) VALUES (?)", arrayOf(i))
        val up = Uploader(store, store)
        // Kind 6 deletes the listed event ids, 1 and 3, leaving id 2.
        CallbackAdapter(6, up, listOf(1L, 3L)).execute()
        // Kind 0 records drop counts per source; the 2 and 3 here accumulate into one row holding
        // 5.
        CallbackAdapter(0, up, mapOf("src" to 2)).execute()
        CallbackAdapter(0, up, mapOf("src" to 3)).execute()
        val db = store.readableDatabase
        assertEquals(1L, android.database.DatabaseUtils.queryNumEntries(db, "events"))
        assertEquals(5L, android.database.DatabaseUtils.longForQuery(db, "SELECT events_dropped_count FROM log_event_dropped WHERE reason = 5", null))
    }

    @Test
    fun videoTracksCappedByViewport() {
        // Four tracks: 1920x1080, 1280x720, 3840x2160 and one of unknown size.
        val g = TrackGroup(format(1920, 1080), format(1280, 720), format(3840, 2160), format())
        // With a 1280x720 viewport only the 1280x720 track is marked suitable; the larger ones and
        // the one of unknown size are not.
        val list = CallbackAdapter(0, parameters(1280, 720), intArrayOf(7)).create(0, g, IntArray(4))
        assertEquals(listOf(false, true, false, false), list.map { (it as VideoTrackInfo).isSuitableForViewport })
        // Kind 19 with default parameters and a language still yields one entry per track.
        assertEquals(4, CallbackAdapter(19, parameters(), "en").create(0, g, IntArray(4)).size)
    }

    @Test
    fun eventLoggerLines() {
        // Real time 1500 ms, printed in seconds as 1.50.
        val t = EventTime(1500, 0)
        // Metadata is logged over several lines, a header, an indented line per entry, then a
        // closing bracket; playback parameters follow on one line.
        CallbackAdapter(9, t, Metadata(IcyInfo(ByteArray(0), "song", null))).invoke(EventLogger("L1"))
        CallbackAdapter(16, t, PlaybackParameters(2f)).invoke(EventLogger("L1"))
        val lines = ShadowLog.getLogsForTag("L1").map { it.msg }
        assertEquals("metadata [eventTime=1.50, mediaPos=0.00", lines[0])
        assertTrue(lines[1].startsWith("  ICY: title=\"song\""))
        assertEquals("]", lines[2])
        assertTrue(lines[3].startsWith("playbackParameters [eventTime=1.50, mediaPos=0.00, PlaybackParameters(speed=2.00"))
    }
}

@RunWith(RobolectricTestRunner::class)
class LibraryHelpersTest {
    @Test
    @OptIn(InternalCoroutinesApi::class)
    fun runnerConstraintsAndHelpers() {
        var got: Any? = null
        val rec = object : AbstractCoroutine<Any?>(EmptyCoroutineContext, false, true) {
            override fun onCompleted(value: Any?) { got = value }
        }
        val block: suspend AbstractCoroutine<Any?>.() -> Any? = { "done" }
        app.coroutine.CoroutineRunner.startCoroutine(block as Function2<*, *, *>, rec, rec)
        // The block returns at once, so its result has reached onCompleted before startCoroutine
        // returns.
        assertEquals("done", got)
        val spec = WorkSpec("id", "W")
        // One constraint flow that emits true; with Unconfined the callback runs in place and
        // receives the spec.
        ConstraintsTracker(listOf({ _: WorkSpec -> flowOf(true) })).trackConstraints(spec, Dispatchers.Unconfined) { got = it }
        assertSame(spec, got)
        assertEquals("UnityScar: x", app.text.TextHolder("x").text)
        assertNull(MessageToNative.fromJson("""{"adId":"a","command":"c"}""").params)
        // -1 read as unsigned is 2^32 - 1, so adding it to 0u gives 4294967295.
        assertEquals(4294967295u, StringHelper.addUnsignedUInt(0u, -1))
        val ad = com.vungle.ads.AdView()
        com.vungle.ads.AspectRatioUpdater(ad).invoke(16, 9)
        // invoke(16, 9) sets the ratio to width over height.
        assertEquals(16 / 9f, ad.aspectRatio)
        val list = com.afollestad.materialdialogs.internal.list.DialogRecyclerView(ctx, null)
        // Constructing the updater by itself sets the list's over-scroll mode.
        app.dialog.OverScrollModeUpdater(list)
        assertEquals(View.OVER_SCROLL_NEVER, list.overScrollMode)
    }
}
