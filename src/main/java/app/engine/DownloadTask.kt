package app.engine

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import app.download.DownloadManager
import app.util.NetworkUtils
import model.MediaInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import parser.PlatformDetector
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException

// Stored as the ordinal in MediaInfo.state: append new states only.
enum class DownloadState { PENDING, DOWNLOADING, PAUSED, COMPLETED, FAILED }

/**
 * One byte range of one stream, written in place into the stream's part file. A paused or failed
 * chunk asks for the rest with a Range request when it runs again.
 */
class DownloadChunk(private val task: DownloadTask, val url: String, val file: File, val start: Long, val end: Long) {
    @Volatile private var downloaded = 0L
    @Volatile var finished = false

    fun getDownloadedBytes() = downloaded

    fun reset() {
        downloaded = 0L
        finished = false
    }

    // Synchronized: a quick pause and resume waits here for the earlier run's loop to stop.
    @Synchronized
    fun download(generation: Int) {
        if (finished) return
        val from = start + downloaded
        val request = task.request(url)
        // end < 0: the length is unknown, so the chunk runs to the end of the stream.
        if (end >= 0) request.header("Range", "bytes=$from-$end") else if (from > 0) request.header("Range", "bytes=$from-")
        DownloadTask.client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("http_error_${response.code}")
            if (response.code != HttpURLConnection.HTTP_PARTIAL && from > 0) {
                // The server ignored the range and sends everything: only the first chunk can use it.
                if (start > 0) throw IOException("range_not_supported")
                downloaded = 0L
            }
            RandomAccessFile(file, "rw").use { out ->
                out.seek(start + downloaded)
                val input = response.body!!.byteStream()
                val buffer = ByteArray(16384)
                while (task.isRunning(generation)) {
                    val read = input.read(buffer)
                    if (read < 0) {
                        finished = true
                        return
                    }
                    if (!task.isRunning(generation)) return
                    out.write(buffer, 0, read)
                    downloaded += read
                }
            }
        }
    }
}

/**
 * Fetches an item's video and/or audio over HTTP in chunks, writes the result to the item's uri
 * and reports COMPLETED or FAILED to DownloadManager.onTaskStateChanged on its callback executor.
 * Each start begins a new generation, so loops of an earlier run stop even when resumed quickly.
 */
class DownloadTask(val manager: DownloadManager, val mediaInfo: MediaInfo, val wifiOnly: Boolean) {
    val chunks = CopyOnWriteArrayList<DownloadChunk>()
    @Volatile var state = DownloadState.PENDING
        private set
    val isFailed get() = state == DownloadState.FAILED
    private val parts = ArrayList<File>()
    @Volatile private var total = 0L
    @Volatile private var generation = 0

    fun getTotalBytes() = total

    fun isRunning(gen: Int) = state == DownloadState.DOWNLOADING && generation == gen

    @Synchronized
    fun start() {
        state = DownloadState.DOWNLOADING
        val gen = ++generation
        manager.executor.execute { run(gen) }
    }

    fun resume() {
        if (state == DownloadState.PAUSED || state == DownloadState.FAILED) start()
    }

    fun pause() {
        if (state == DownloadState.DOWNLOADING || state == DownloadState.PENDING) state = DownloadState.PAUSED
    }

    fun toggle() {
        if (state == DownloadState.DOWNLOADING) pause() else resume()
    }

    fun cancel() = pause()

    // Forgets the task and its partial files; the saved row and file are the manager's to delete.
    fun release() {
        manager.downloadTasks.remove(mediaInfo.key)
        parts.forEach { it.delete() }
    }

    private fun run(gen: Int) {
        val context = manager.application
        try {
            if (wifiOnly && NetworkUtils.isMetered(context)) {
                // Held back until Wi-Fi: the work restarts it once an unmetered network is up.
                manager.enqueueWork(mediaInfo)
                throw IOException("network_policy_exception")
            }
            if (chunks.isEmpty()) plan()
            chunks.filter { !it.finished }
                .map { chunk -> manager.executor.submit { chunk.download(gen) } }
                .forEach { it.get() }
            if (!isRunning(gen)) return
            val merged = if (parts.size > 1) File(parts[0].parentFile, parts[0].name + ".mp4") else parts[0]
            if (parts.size > 1) mux(parts[0], parts[1], merged)
            total = merged.length()
            write(merged, mediaInfo.uri)
            parts.forEach { it.delete() }
            merged.delete()
            mediaInfo.fileSize = total
            finish(gen, DownloadState.COMPLETED, null)
        } catch (e: Throwable) {
            val cause = (if (e is ExecutionException) e.cause else e) ?: e
            if (generation == gen && state == DownloadState.DOWNLOADING) {
                finish(gen, DownloadState.FAILED, cause.message ?: cause.javaClass.simpleName)
            }
        }
    }

    private fun finish(gen: Int, newState: DownloadState, error: String?) {
        synchronized(this) {
            if (generation != gen) return
            state = newState
        }
        manager.callbackExecutor.execute { manager.onTaskStateChanged(mediaInfo, newState, error) }
    }

    // The Set-Cookie values the parser stored for the item's platform go with each media request.
    fun request(url: String): Request.Builder = Request.Builder().url(url).also { builder ->
        PlatformDetector.cookieStore[mediaInfo.type]?.takeIf { it.isNotEmpty() }
            ?.let { cookies -> builder.header("Cookie", cookies.joinToString("; ") { it.substringBefore(';') }) }
    }

    // One part file per stream in the "merge" cache, which the manager's load clears.
    private fun plan() {
        val context = manager.application
        val dir = File(context.externalCacheDir ?: context.cacheDir, "merge").apply { mkdirs() }
        parts.clear()
        var sum = 0L
        listOf(mediaInfo.videoUrl, mediaInfo.audioUrl).filter { it.isNotEmpty() }.forEachIndexed { i, url ->
            val part = File(dir, Integer.toHexString(mediaInfo.key.hashCode()) + "_$i")
            part.delete()
            parts.add(part)
            // A one-byte range probe tells the length and whether the server takes ranges.
            val probe = request(url).header("Range", "bytes=0-0").build()
            val length = client.newCall(probe).execute().use { response ->
                if (!response.isSuccessful) throw IOException("http_error_${response.code}")
                if (response.code == HttpURLConnection.HTTP_PARTIAL) response.header("Content-Range")?.substringAfter('/')?.toLongOrNull() ?: -1L else -1L
            }
            if (length <= 0) {
                chunks.add(DownloadChunk(this, url, part, 0L, -1L))
            } else {
                sum += length
                val count = (length / MIN_CHUNK).coerceIn(1L, MAX_CHUNKS.toLong()).toInt()
                val size = length / count
                for (index in 0 until count) {
                    chunks.add(DownloadChunk(this, url, part, index * size, if (index == count - 1) length - 1 else (index + 1) * size - 1))
                }
            }
        }
        total = sum
    }

    private fun write(file: File, uri: String) {
        val target = Uri.parse(uri)
        if (target.scheme == "file") {
            file.copyTo(File(target.path!!).apply { parentFile?.mkdirs() }, true)
        } else {
            manager.application.contentResolver.openOutputStream(target, "w")!!.use { out ->
                file.inputStream().use { it.copyTo(out) }
            }
        }
    }

    // Video and audio come as separate streams: their first video and audio tracks go into one mp4.
    private fun mux(video: File, audio: File, out: File) {
        val muxer = MediaMuxer(out.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val inputs = listOf(video to "video/", audio to "audio/").map { (file, prefix) ->
            val extractor = MediaExtractor()
            extractor.setDataSource(file.path)
            val track = (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)!!.startsWith(prefix)
            }
            extractor.selectTrack(track)
            extractor to muxer.addTrack(extractor.getTrackFormat(track))
        }
        muxer.start()
        val buffer = ByteBuffer.allocate(1 shl 20)
        val info = MediaCodec.BufferInfo()
        for ((extractor, track) in inputs) {
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(track, buffer, info)
                extractor.advance()
            }
            extractor.release()
        }
        muxer.stop()
        muxer.release()
    }

    companion object {
        const val MIN_CHUNK = 256 * 1024L
        const val MAX_CHUNKS = 4
        @JvmField
        val client = OkHttpClient()
    }
}
