/*
 * Runs one deferred action picked by the integer kind, casting the untyped target and argument to
 * the types that action needs, so a kind paired with the wrong inputs throws ClassCastException
 * when run. The actions cover URI handling, player analytics and video-size events, swapping a
 * spherical view's surface, clearing merge cache folders before publishing the download list,
 * removing media, showing an interstitial, and formatting a duration. Many other kinds pass both
 * inputs straight to static helpers.
 */
package app.tasks

import ads.AdManager
import analytics.DefaultAnalyticsCollector
import analytics.ExceptionEvent
import analytics.StringEvent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.Surface
import android.widget.TextView
import app.viewmodel.setOrPost
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.ironsource.environment.thread.IronSourceThreadManager
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.sdk.controller.v_2
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.store.core.api.Store
import com.video.downloader.activity.MainActivity
import com.vungle.ads.VungleError
import com.vungle.ads.internal.m1_2
import com.vungle.ads.internal.s1_2
import com.vungle.ads.internal.y_2
import com.vungle.ads.p0_2
import consumer.ValueConsumer
import files.FileUtils
import formatting.TimeFormat
import glview.SphericalGLSurfaceView
import logging.Logger
import media.ValueHolder
import model.MediaInfo
import payload.PayloadReceiver
import player.ExoPlayerImpl.ComponentListener
import receivers.ValueReceiver
import app.download.DownloadManager
import updates.ListUpdater
import video.VideoRendererEventListener.EventDispatcher
import java.io.File
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import kotlin.Lazy

/**
 * Runs one of several deferred actions; [kind] selects the action,
 * [target] and [argument] are its two inputs.
 */
class TaskRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {
    /**
     * Each branch casts its inputs only when run, so bad inputs fail here, not where the task was
     * built.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val processor = target as UriProcessor
                val uri = argument as Uri
                // The pending flag is cleared before handleUri runs, so it is already false while
                // the URI is handled.
                processor.pending = false
                processor.handleUri(uri)
            }

            1 -> ListUpdater.applyList(target as ListUpdater, argument as List<*>)

            2 -> {
                // The holder's value is read when the task runs, not when it was queued.
                val holder = target as ValueHolder
                (argument as ValueReceiver).receive(holder.currentValue())
            }

            3 -> {
                val dispatcher = target as EventDispatcher
                val decoderName = argument as String
                // Reaching the collector assumes the dispatcher's listener is a ComponentListener
                // and the player's collector is a DefaultAnalyticsCollector; if not, the cast
                // throws.
                val collector = (dispatcher.listener as ComponentListener).player.analyticsCollector as DefaultAnalyticsCollector
                val eventTime = collector.generateReadingMediaPeriodEventTime()
                // Reports the decoder release with the decoder's name under the reading media
                // period's event time.
                collector.sendEvent(eventTime, AnalyticsListener.EVENT_VIDEO_DECODER_RELEASED, StringEvent(eventTime, decoderName, 0))
            }

            4 -> {
                val dispatcher = target as EventDispatcher
                val videoSize = argument as VideoSize
                val player = (dispatcher.listener as ComponentListener).player
                // The size is stored on the player before listeners are told, so a listener that
                // reads the player's size gets the new value.
                player.videoSize = videoSize
                val event = ListenerSet.Event<Player.Listener> { listener -> listener.onVideoSizeChanged(videoSize) }
                player.listeners.sendEvent(Player.EVENT_VIDEO_SIZE_CHANGED, event)
            }

            5 -> {
                val dispatcher = target as EventDispatcher
                val error = argument as Exception
                val collector = (dispatcher.listener as ComponentListener).player.analyticsCollector as DefaultAnalyticsCollector
                val eventTime = collector.generateReadingMediaPeriodEventTime()
                // Sends the codec exception as a video codec error event, built the same way as
                // the decoder-release branch.
                collector.sendEvent(eventTime, AnalyticsListener.EVENT_VIDEO_CODEC_ERROR, ExceptionEvent(eventTime, error, 0))
            }

            6 -> {
                val view = target as SphericalGLSurfaceView
                val texture = argument as SurfaceTexture
                val oldTexture = view.surfaceTexture
                val oldSurface = view.surface
                // The new surface is installed and handed to every listener's player before the
                // old texture and surface are released, so no player is left pointing at a
                // released surface.
                val surface = Surface(texture)
                view.surfaceTexture = texture
                view.surface = surface
                for (listener in view.videoSurfaceListeners) {
                    listener.player.setVideoSurface(surface)
                }
                // Either old value may be null on the first swap; the safe calls skip release
                // then.
                oldTexture?.release()
                oldSurface?.release()
            }

            // This branch and the following single-call branches pass both inputs unchanged to a
            // static method.
            7 -> IronSourceThreadManager.b(target as Runnable, argument as CountDownLatch)
            8 -> LevelPlayNativeAd.b(target as LevelPlayNativeAd, argument as IronSourceError)
            9 -> v_2.i(target as v_2, argument as String)
            10 -> v_2.r_2.a(target as v_2.r_2, argument as String)
            11 -> BiddingBaseManager.b(target as BiddingBaseManager, argument as String)
            12 -> BiddingBaseManager.c(target as BiddingBaseManager, argument as BiddingSignals)
            13 -> ShowOperationState.a(target as ShowOperationState, argument as UnityAds.UnityAdsShowCompletionState)
            14 -> ShowOperationState.b(target as ShowOperationState, argument as String)
            // The target is cast to a nullable Int, so a null target is passed through.
            15 -> Store.a(target as Int?, argument as String)

            16 -> {
                val future = target as Future<*>
                val manager = argument as DownloadManager
                // get() blocks until the future finishes and rethrows its failure wrapped in
                // ExecutionException, in which case nothing below runs.
                val list = future.get() as List<MediaInfo>
                val context = manager.application
                // externalCacheDir can be null when external storage is unavailable, so this block
                // is skipped then.
                if (context.externalCacheDir != null) {
                    val dir = File(context.externalCacheDir, "merge")
                    if (dir.isDirectory) {
                        // listFiles() returns null on an I/O error, which the check below skips.
                        val files = dir.listFiles()
                        if (files != null) {
                            for (file in files) {
                                Logger.debug("deleteCacheMergeFiles " + file.absolutePath + " , " + file.length())
                                FileUtils.delete(file)
                            }
                        }
                    }
                }
                // The internal cache's merge folder is cleared the same way as the external one.
                if (context.cacheDir != null) {
                    val dir = File(context.cacheDir, "merge")
                    if (dir.isDirectory) {
                        val files = dir.listFiles()
                        if (files != null) {
                            for (file in files) {
                                Logger.debug("deleteCacheMergeFiles " + file.absolutePath + " , " + file.length())
                                FileUtils.delete(file)
                            }
                        }
                    }
                }
                // Publishes a fresh ArrayList, so later changes to the future's list do not reach
                // observers.
                manager.activeDownloads.setOrPost(ArrayList(list))
                // Initialization is marked done only after both caches are cleared and the list is
                // published.
                manager.initTask.trySetResult(true)
            }

            17 -> {
                val mediaInfos = target as List<MediaInfo>
                val manager = argument as DownloadManager
                for (media in mediaInfos) {
                    // The !! throws NullPointerException if the list is null. Each media item is
                    // removed from that list before it is deleted.
                    manager.activeDownloads.value!!.remove(media)
                    DownloadManager.deleteMedia(media)
                }
                val infos = manager.activeDownloads
                // The list was changed in place, so the same value is set again to make observers
                // see the removals.
                infos.setOrPost(infos.value)
                val downloads = manager.queuedDownloads
                // The queued list is re-published too, though this loop does not change it.
                downloads.setOrPost(downloads.value)
            }

            18 -> {
                val activity = target as MainActivity
                val action = argument as () -> Unit
                // The action is passed along with the "change_screen" placement name.
                AdManager.showInterstitial(activity, "change_screen", action)
            }

            19 -> {
                val view = target as TextView
                val media = argument as MediaInfo
                // Shows the media's duration as formatted text on the view.
                view.text = TimeFormat.formatDuration(media.duration)
            }

            20 -> com.vungle.ads.p_2.a(target as com.vungle.ads.p_2, argument as VungleError)
            21 -> com.vungle.ads.s_2.f(target as com.vungle.ads.t_2, argument as VungleError)
            22 -> com.vungle.ads.h0_2.b(target as p0_2, argument as VungleError)
            23 -> com.vungle.ads.internal.x_2.e(target as y_2, argument as VungleError)
            24 -> m1_2.c(target as m1_2, argument as VungleError)

            25 -> {
                // The target goes through uncast, then the argument is cast to Lazy and passed to
                // a second call.
                com.mbridge.msdk.d.c_2.z(target)
                s1_2.a(argument as Lazy<*>)
            }

            26 -> com.vungle.ads.internal.load.e_2.b(
                target as com.vungle.ads.internal.load.i_2,
                argument as com.vungle.ads.internal.downloader.n_2
            )

            27 -> com.vungle.ads.internal.network.l_2.b(target as com.vungle.ads.internal.network.l_2, argument as String)
            // Hands the Serializable argument to the receiver's static deliver method.
            28 -> PayloadReceiver.deliver(target as PayloadReceiver, argument as Serializable)
            else -> com.vungle.ads.internal.platform.b_2.b(
                target as com.vungle.ads.internal.platform.b_2,
                argument as ValueConsumer<String?>
            )
        }
    }

}
