/*
 * Routes many unrelated callback interfaces through one class: the constructor's kind picks a
 * branch inside each callback method, and first and second carry the values that branch needs,
 * read back with casts. Paid ad events go either to RevenueTracker or to an ad's own revenue
 * listener. Critical-section work deletes stored events or records dropped counts, and the track
 * factory builds immutable lists of text or video track info. Listener-set events either forward
 * track changes or write log lines, and task continuations and an activity result hand their
 * captured values on to other code. Each instance must be built with a kind that matches the
 * callback it is registered for and with values of the types that branch casts to, or the cast
 * throws ClassCastException.
 */
@file:Suppress("DEPRECATION")

package app.dispatch

import android.graphics.Point
import android.util.SparseArray

import com.applovin.impl.wv
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize

import androidx.activity.result.ActivityResultCallback

import admob.AdmobInterstitial
import admob.AdmobRevenue
import admob.AdmobRewarded
import admob.AdmobRewardedInterstitial

import ads.AdFormat

import analytics.DefaultAnalyticsCollector
import analytics.EventTime

import collect.CollectPreconditions

import collect.ImmutableCollection
import collect.ImmutableList
import collect.RegularImmutableList

import common.EventLogger

import app.download.DownloadManager
import downloads.ManagerTask

import app.ui.HomeFragment

import java.util.Arrays
import java.util.Date

import kotlin.jvm.functions.Function0

import logging.Logger

import mediation.AppLovinAdapter

import metrics.DropReason

import persistence.EventStore

import player.PlaybackInfo
import player.Player

import scheduling.Uploader

import synchronization.CriticalSection

import tracking.RevenueTracker

import trackselection.TextTrackInfo
import trackselection.TrackInfo
import trackselection.VideoTrackInfo

/**
 * kind is fixed at construction and is the only thing that selects behaviour; first and second are
 * read without checks, so their types must match the chosen kind.
 */
class CallbackAdapter(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : OnPaidEventListener, AppLovinSdk.SdkInitializationListener,
    CriticalSection<Any?>, ListenerSet.Event<Any>, ListenerSet.IterationFinishedEvent<Any>, TrackInfo.Factory,
    Continuation<Any?, Any?>, ActivityResultCallback<Any?> {

    /**
     * Kind 1 sends a native ad's revenue straight to the tracker; kinds 2 and 3 and every other
     * kind convert the value and hand it to that ad object's revenueListener.
     */
    override fun onPaidEvent(value: AdValue) {
        when (kind) {
            1 -> {
                val placement = first as String
                val nativeAd = second as NativeAd
                Logger.log(
                    "AdmobNativeAd setOnPaidEventListener " + value.currencyCode + " , " + value.valueMicros
                )
                // The native path has no listener check, so every paid event for kind 1 is logged
                // and tracked.
                RevenueTracker.track(
                    AdmobRevenue.toEvent(
                        AdFormat.NATIVE,
                        placement,
                        value,
                        nativeAd.responseInfo
                    )
                )
            }
            2 -> {
                val interstitial = first as AdmobInterstitial
                val adUnitId = second as String
                // With no listener set, the paid event is dropped without logging.
                val listener = interstitial.revenueListener
                if (listener != null) {
                    val adValue = AdmobRevenue.toEvent(
                        AdFormat.INTERSTITIAL,
                        adUnitId,
                        value,
                        interstitial.ad?.responseInfo
                    )
                    listener.onPaid(interstitial, adValue)
                }
            }
            3 -> {
                val rewarded = first as AdmobRewarded
                val adUnitId = second as String
                val listener = rewarded.revenueListener
                if (listener != null) {
                    val adValue = AdmobRevenue.toEvent(
                        AdFormat.REWARDED_VIDEO,
                        adUnitId,
                        value,
                        rewarded.ad?.responseInfo
                    )
                    listener.onPaid(rewarded, adValue)
                }
            }
            else -> {
                val rewardedInterstitial = first as AdmobRewardedInterstitial
                val adUnitId = second as String
                val listener = rewardedInterstitial.revenueListener
                if (listener != null) {
                    val adValue = AdmobRevenue.toEvent(
                        AdFormat.REWARDED_INTERS,
                        adUnitId,
                        value,
                        rewardedInterstitial.ad?.responseInfo
                    )
                    listener.onPaid(rewardedInterstitial, adValue)
                }
            }
        }
    }

    /**
     * The SDK configuration is ignored. initialized is set before the callback runs, so code in
     * the callback already sees the adapter as initialized; second may be null, and then only the
     * flag is set.
     */
    override fun onSdkInitialized(sdkConfiguration: AppLovinSdkConfiguration) {
        val adapter = first as AppLovinAdapter
        val onComplete = second as Function0<*>?
        adapter.initialized.set(true)
        onComplete?.invoke()
    }

    /**
     * Runs inside the store's critical section and always returns null; kind 6 deletes events by
     * id and any other kind records dropped-event counts.
     */
    override fun execute(): Any? {
        when (kind) {
            6 -> {
                val uploader = first as Uploader
                val ids = second as Iterable<*>
                val eventStore = uploader.eventStore as EventStore
                // An empty id iterable skips the statement entirely, so no DELETE with an empty id
                // list is compiled.
                if (ids.iterator().hasNext()) {
                    val query = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids)
                    val db = eventStore.getDatabase()
                    val statement = db.compileStatement(query)
                    statement.execute()
                }
            }
            else -> {
                val uploader = first as Uploader
                val events = second as Map<*, *>
                // Each map entry must be a String key with an Int count; each entry gets its own
                // inTransaction call, always with the same drop reason.
                for ((key, count) in events) {
                    val droppedCount = (count as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val store = uploader.metricsStore as EventStore
                    store.inTransaction(wv(key as String, droppedCount, reason))
                }
            }
        }
        return null
    }

    /**
     * Kind 19 builds one TextTrackInfo per format in the group; any other kind first works out a
     * pixel cap from the viewport and then builds VideoTrackInfo entries.
     */
    override fun create(rendererIndex: Int, group: TrackGroup, rendererFormatSupports: IntArray): RegularImmutableList {
        when (kind) {
            19 -> {
                val parameters = first as Parameters
                val language = second as String?
                CollectPreconditions.checkNonnegative(4, "initialCapacity")
                // The array starts at capacity 4 and grows through expandedCapacity only when
                // full, so a fifth track triggers the first copy; asImmutableList wraps just the
                // first count slots.
                var elements = arrayOfNulls<Any>(4)
                var count = 0
                for (trackGroupIndex in 0 until group.length) {
                    val trackSupport = TextTrackInfo(
                        rendererIndex,
                        group,
                        trackGroupIndex,
                        parameters,
                        rendererFormatSupports[trackGroupIndex],
                        language
                    )
                    val newCount = count + 1
                    if (elements.size < newCount) {
                        elements = Arrays.copyOf(elements, ImmutableCollection.Builder.expandedCapacity(elements.size, newCount))
                    }
                    elements[count] = trackSupport
                    count = newCount
                }
                return ImmutableList.asImmutableList(elements, count)
            }
            else -> {
                val parameters = first as Parameters
                val mixedMimeTypeAdaptationSupport = second as IntArray
                // The mixed-MIME adaptation support is looked up once per renderer and shared by
                // every track in the group.
                val mixedSupport = mixedMimeTypeAdaptationSupport[rendererIndex]
                val viewportWidth = parameters.viewportWidth
                // If either viewport side is Int.MAX_VALUE, the cap stays at Int.MAX_VALUE and
                // every track is kept below.
                var maxVideoPixels = Int.MAX_VALUE
                if (viewportWidth != Int.MAX_VALUE && parameters.viewportHeight != Int.MAX_VALUE) {
                    val viewportHeight = parameters.viewportHeight
                    for (trackIndex in 0 until group.length) {
                        val track = group.getFormat(trackIndex)
                        val w = track.width
                        // Tracks with unknown or zero width or height are skipped and cannot set
                        // the cap.
                        if (w > 0) {
                            val h = track.height
                            if (h > 0) {
                                val maxWidth: Int
                                val maxHeight: Int
                                // Swap the viewport when it may rotate and its orientation differs from the track's.
                                if (parameters.viewportOrientationMayChange && (w > h) != (viewportWidth > viewportHeight)) {
                                    maxHeight = viewportWidth
                                    maxWidth = viewportHeight
                                } else {
                                    maxWidth = viewportWidth
                                    maxHeight = viewportHeight
                                }
                                // The track is fitted inside the viewport while keeping its aspect
                                // ratio. For a 1080x1920 track on a rotatable 1280x720 viewport,
                                // the sides swap to 720 by 1280; both products are 1382400, so the
                                // point is (720, 1280).
                                val scaledWidth = w * maxHeight
                                val scaledHeight = h * maxWidth
                                val point = if (scaledWidth >= scaledHeight) {
                                    Point(maxWidth, Util.ceilDivide(scaledHeight, w))
                                } else {
                                    Point(Util.ceilDivide(scaledWidth, h), maxHeight)
                                }
                                val trackWidth = track.width
                                val pixels = trackWidth * h
                                // A track counts only if it is at least 98% of the fitted size on
                                // both sides. For a fitted point of 1280x720 the thresholds are
                                // 1254 and 705, so a 1280x720 track qualifies with 921600 pixels.
                                // The smallest qualifying pixel count becomes the cap.
                                if (trackWidth >= (point.x * 0.98f).toInt() &&
                                    h >= (point.y * 0.98f).toInt() &&
                                    pixels < maxVideoPixels) {
                                    maxVideoPixels = pixels
                                }
                            }
                        }
                    }
                }
                CollectPreconditions.checkNonnegative(4, "initialCapacity")
                var elements = arrayOfNulls<Any>(4)
                var count = 0
                for (trackGroupIndex in 0 until group.length) {
                    val size = group.getFormat(trackGroupIndex).pixelCount
                    // With no cap, every track is kept; otherwise a track needs a known pixel
                    // count no larger than the cap.
                    val shouldKeep = maxVideoPixels == Int.MAX_VALUE || (size != Format.NO_VALUE && size <= maxVideoPixels)
                    val trackSupport = VideoTrackInfo(
                        rendererIndex,
                        group,
                        trackGroupIndex,
                        parameters,
                        rendererFormatSupports[trackGroupIndex],
                        mixedSupport,
                        shouldKeep
                    )
                    val newCount = count + 1
                    if (elements.size < newCount) {
                        elements = Arrays.copyOf(elements, ImmutableCollection.Builder.expandedCapacity(elements.size, newCount))
                    }
                    elements[count] = trackSupport
                    count = newCount
                }
                return ImmutableList.asImmutableList(elements, count)
            }
        }
    }

    /**
     * value is the listener that ListenerSet is iterating over; kind 8 forwards the new track
     * groups and selections, while kinds 9, 14, 16 and every kind not matched here write an
     * EventLogger line.
     */
    override fun invoke(value: Any) {
        when (kind) {
            8 -> {
                val playbackInfo = first as PlaybackInfo
                val selections = second as TrackSelectionArray
                (value as Player.Listener).onTracksChanged(playbackInfo.trackGroups, selections)
            }
            9 -> {
                val eventTime = first as EventTime
                val metadata = second as Metadata
                val logger = value as EventLogger
                // Metadata is logged as a bracketed block, with each entry printed in between and
                // indented by two spaces.
                logger.logd("metadata [" + logger.getEventTimeString(eventTime))
                logger.printMetadata(metadata, "  ")
                logger.logd("]")
            }
            10 -> {
                value as AnalyticsListener
            }
            11 -> {
                value as AnalyticsListener
            }
            13 -> {
                value as AnalyticsListener
            }
            14 -> {
                val eventTime = first as EventTime
                val attrs = second as AudioAttributes
                val logger = value as EventLogger
                // The attributes are written as contentType,flags,usage,allowedCapturePolicy
                // joined by commas.
                val encodedAttrs = "${attrs.contentType},${attrs.flags},${attrs.usage},${attrs.allowedCapturePolicy}"
                logger.logd(logger.getEventString(eventTime, "audioAttributes", encodedAttrs, null))
            }
            15 -> {
                value as AnalyticsListener
            }
            16 -> {
                val eventTime = first as EventTime
                val params = second as PlaybackParameters
                val logger = value as EventLogger
                logger.logd(logger.getEventString(eventTime, "playbackParameters", params.toString(), null))
            }
            17 -> {
                value as AnalyticsListener
            }
            else -> {
                val eventTime = first as EventTime
                val size = second as VideoSize
                val logger = value as EventLogger
                logger.logd(logger.getEventString(eventTime, "videoSize", "${size.width}, ${size.height}", null))
            }
        }
    }

    /**
     * Called once a listener-set iteration finishes; it copies, for each flag in the set, that
     * flag's EventTime from the collector into a SparseArray sized to the flag count.
     */
    override fun invoke(value: Any, flags: FlagSet) {
        val collector = first as DefaultAnalyticsCollector
        val listener = value as AnalyticsListener?
        val eventTimes = collector.eventTimes
        val snapshot = SparseArray<EventTime>(flags.size())
        for (i in 0 until flags.size()) {
            val flag = flags.get(i)
            // A flag with no stored EventTime makes this non-null cast throw.
            val eventTime = eventTimes.get(flag) as EventTime
            snapshot.append(flag, eventTime)
        }
        // The listener's events callback is empty; only its presence is checked.
        listener!!
    }

    /**
     * Passes the finished task, together with the two captured values, to the static helper chosen
     * by kind, and returns whatever that helper returns as the continuation's result.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            21 -> {
                val handler = first as ConfigFetchHandler
                val fetchTime = second as Date
                ConfigFetchHandler.d(handler, fetchTime, task)
            }
            22 -> {
                val handler = first as ConfigFetchHandler
                val customHeaders = second as Map<*, *>
                ConfigFetchHandler.e(handler, customHeaders, task)
            }
            else -> {
                val client = first as ConfigRealtimeHttpClient
                val http = second as Task<*>
                ConfigRealtimeHttpClient.a(client, http, task)
            }
        }
    }

    /**
     * Handles a permission request result; a denial is only logged and changes nothing.
     */
    override fun onActivityResult(result: Any?) {
        val downloadManager = first as DownloadManager
        val fragment = second as HomeFragment
        // result must be a non-null Boolean; null makes this cast throw.
        val granted = result as Boolean
        Logger.log("registerForActivityResult show permission granted $granted")
        if (granted) {
            // ManagerTask is queued on the executor before the fragment resets and resubmits the
            // URL currently in edtUrl.
            downloadManager.executor.execute(ManagerTask(downloadManager, 0))
            fragment.resetState()
            fragment.submitUrl(fragment.binding.edtUrl.text)
        }
    }
}
