/*
 * Implements a one-argument lambda whose kind picks what happens to the value it receives.
 * invoke(Any?) either handles the value itself or converts it and passes it on to dispatch(Int)
 * for kinds 3 and 4, or to invoke(Throwable?) for kinds 0, 9 and 10. The branches cover a
 * purchase-verification result, a media-info callback, starting or resuming downloads, and filling
 * in a details fragment. Kind 8 creates a kind 7 instance for a background duration load, so the
 * two kinds are used together. The remaining branches complete a future from a Deferred, remove a
 * timer callback, or forward a value to an event sink.
 */
package app.dispatch

import androidx.concurrent.futures.Completer

import kotlinx.coroutines.Deferred

import billing.BillingManager

import com.all.social.video.downloader.R
import com.android.billingclient.api.Purchase
import com.google.android.gms.tasks.Task

import details.MediaDetailsFragment

import app.download.DownloadManager
import downloads.DurationLoader

import events.EventSink

import formatting.TimeFormat

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

import logging.Logger

import model.MediaInfo

import network.ConnectionState

import streams.PendingStream

import app.tasks.TaskRunnable

import timers.TimerHost

/**
 * first and second are captured values cast per kind; the arity passed to Lambda is 1, matching
 * Function1.
 */
class ChoiceLambda(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    /**
     * Reached through invoke for kinds 3 and 4: kind 3 applies a purchase-verification result, and
     * any other kind reports a media lookup result.
     */
    fun dispatch(value: Int) {
        when (kind) {
            3 -> {
                val handler = first as BillingManager
                val purchase = second as Purchase
                // The subscription state is logged before and after handleVerification so its
                // effect is visible; the verify time is then saved and the status message is
                // cleared.
                Logger.log("verifyPurchase result before " + value + " , " + handler.subscriptionState.current())
                handler.handleVerification(purchase, value)
                Logger.log("verifyPurchase result after " + value + " , " + handler.subscriptionState.current())
                handler.prefs.edit()
                    .putLong(
                        "verify_purchase_time",
                        System.currentTimeMillis()
                    )
                    .apply()
                handler.statusMessage.update("")
            }
            else -> {
                val callback = first as Function2<MediaInfo?, String?, Unit>
                // A positive value reports success with the captured media; zero or a negative
                // value reports a null media with "UNKNOWN_ERROR".
                if (value > 0) {
                    callback.invoke(second as MediaInfo?, null)
                } else {
                    callback.invoke(null, "UNKNOWN_ERROR")
                }
            }
        }
    }

    override fun invoke(value: Any?) {
        when (kind) {
            // A non-null argument that is not a Throwable makes this cast throw
            // ClassCastException.
            0 -> this.invoke(value as Throwable?)
            3, 4 -> dispatch((value as Number).toInt())
            5 -> {
                val confirmed = value as Boolean
                val manager = first as DownloadManager
                val media = second as MediaInfo?
                if (confirmed) {
                    manager.startDownload(media!!, true)
                } else {
                    manager.enqueueWork(media!!)
                }
            }
            6 -> {
                val task = value as Task<*>
                // An unfinished, failed or cancelled task, or a result of false, does nothing.
                if (task.isSuccessful) {
                    val created = task.result as Boolean
                    if (created) {
                        val manager = first as DownloadManager
                        val url = second as String?
                        val media = manager.findMediaInfo(url!!)
                        if (media != null) {
                            // A download task that already exists under the media's key is
                            // resumed, so no second download starts for the same item.
                            val job = manager.downloadTasks[media.key]
                            if (job != null) {
                                job.resume()
                            } else {
                                manager.startDownload(media, false)
                            }
                        }
                    }
                }
            }
            7 -> {
                val duration = value as Number
                val model = first as MediaInfo
                val fragment = second as MediaDetailsFragment
                // The duration is stored on the model, and the text update is posted to the view
                // so that it runs on the UI thread.
                model.duration = duration.toLong()
                val durationView = fragment.binding.durationText
                durationView.post(TaskRunnable(19, durationView, model))
            }
            8 -> {
                val model = value as MediaInfo?
                if (model != null) {
                    val fragment = first as MediaDetailsFragment
                    fragment.binding.titleText.text = model.caption
                    val manager = second as DownloadManager
                    fragment.binding.descriptionText.text =
                        DownloadManager.resolveFilePath(model)
                    // Sizes use decimal units. 2,500,000 bytes gives 2.5 and the MB string; 2,500
                    // bytes is under 1 MB, and 2500/1000 = 2 gives the KB string; anything under
                    // 1000 bytes uses the byte string.
                    val megaBytes = model.fileSize / 1E06f
                    val fileSize = when {
                        megaBytes >= 1.0f ->
                            fragment.requireContext().getString(
                                R.string.file_size_mb
                            )
                                .format(megaBytes)
                        (model.fileSize / 1000).toInt() >= 1 ->
                            fragment.requireContext().getString(
                                R.string.file_size_kb
                            )
                                .format((model.fileSize / 1000).toInt())
                        else ->
                            fragment.requireContext().getString(
                                R.string.file_size_b
                            )
                                .format(model.fileSize.toInt())
                    }
                    fragment.binding.sizeText.text = fileSize
                    if (model.duration > 0L) {
                        fragment.binding.durationText.text =
                            TimeFormat.formatDuration(model.duration)
                    } else {
                        // Load the duration in the background; the result comes back as kind 7.
                        val listener = ChoiceLambda(7, model, fragment)
                        val loader = DurationLoader(manager, model, listener)
                        manager.executor.execute(loader)
                    }
                    // An empty quality or resolution is shown as "N/A".
                    fragment.binding.primaryInfoText.text =
                        model.quality.ifEmpty { "N/A" }
                    fragment.binding.secondaryInfoText.text =
                        model.resolution.ifEmpty { "N/A" }
                }
            }
            9, 10 -> this.invoke(value as Throwable?)
            else -> {
                val error = value as IOException
                val connection = first as ConnectionState
                val stream = second as PendingStream
                // The stream is released while holding the connection's monitor, so it is
                // serialized with other code synchronized on the same ConnectionState.
                synchronized(connection) {
                    stream.release()
                }
            }
        }
    }

    /**
     * Kind 0 completes a future, kind 9 cancels a posted timer callback, and any other kind
     * ignores the throwable and forwards second to the sink.
     */
    operator fun invoke(value: Throwable?) {
        when (kind) {
            0 -> {
                // Completes the future with the failure, the cancellation or the finished result.
                val completer = first as Completer<Any?>
                if (value != null) {
                    if (value is CancellationException) {
                        // attemptedSetting is set before the attempt. tag, future and
                        // cancellationFuture are cleared only when cancel, setException or set
                        // returns true.
                        completer.attemptedSetting = true
                        val future = completer.future
                        if (future != null && future.delegate.cancel(true)) {
                            completer.tag = null
                            completer.future = null
                            completer.cancellationFuture = null
                        }
                    } else {
                        completer.attemptedSetting = true
                        val future = completer.future
                        if (future != null && future.delegate.setException(value)) {
                            completer.tag = null
                            completer.future = null
                            completer.cancellationFuture = null
                        }
                    }
                } else {
                    // A null throwable means the Deferred finished normally; getCompleted throws
                    // IllegalStateException if it has not yet completed.
                    val result = (second as Deferred<*>).getCompleted()
                    completer.attemptedSetting = true
                    val future = completer.future
                    if (future != null && future.delegate.set(result)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                }
            }
            9 -> {
                val host = first as TimerHost
                val callback = second as Runnable
                // Removes any pending post of this callback from the host's handler, so it will
                // not run later.
                host.handler.removeCallbacks(callback)
            }
            else -> {
                val sink = first as EventSink
                sink.accept(second)
            }
        }
    }
}
