package com.video.downloader.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import model.MediaInfo
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

/** The app's database: one "media" table of saved items, keyed by the media key. */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "video_downloader.db", null, 1) {

    private val dao = MediaDao(this)

    fun mediaDao() = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE media (key TEXT PRIMARY KEY NOT NULL, author TEXT, author_url TEXT, " +
                "caption TEXT, type TEXT, video_url TEXT, audio_url TEXT, mime_type TEXT, quality TEXT, " +
                "resolution TEXT, thumbnail TEXT, duration INTEGER, timestamp INTEGER, file_size INTEGER, " +
                "state INTEGER, media_source_from TEXT, flags INTEGER, file_name TEXT, uri TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

/**
 * Every call runs on the database's one thread and answers with a future, so writes keep their
 * order and callers attach listeners on their own executor.
 */
class MediaDao(private val helper: AppDatabase) {
    private val executor = Executors.newSingleThreadExecutor()

    private fun <T> run(block: () -> T): ResultFuture<T> = ResultFuture(Callable(block)).also { executor.execute(it) }

    fun getAll(): ResultFuture<List<MediaInfo>> = run {
        helper.readableDatabase.query("media", null, null, null, null, null, "timestamp DESC").use { c ->
            val list = ArrayList<MediaInfo>()
            while (c.moveToNext()) list.add(read(c))
            list as List<MediaInfo>
        }
    }

    fun insert(items: List<MediaInfo>): ResultFuture<Unit> = run {
        val db = helper.writableDatabase
        items.forEach { db.insertWithOnConflict("media", null, values(it), SQLiteDatabase.CONFLICT_REPLACE) }
    }

    fun update(items: List<MediaInfo>): ResultFuture<Unit> = run {
        val db = helper.writableDatabase
        items.forEach { db.update("media", values(it), "key = ?", arrayOf(it.key)) }
    }

    fun delete(items: List<MediaInfo>): ResultFuture<Unit> = run {
        val db = helper.writableDatabase
        items.forEach { db.delete("media", "key = ?", arrayOf(it.key)) }
    }

    private fun values(m: MediaInfo) = ContentValues().apply {
        put("key", m.key); put("author", m.author); put("author_url", m.authorUrl); put("caption", m.caption)
        put("type", m.type); put("video_url", m.videoUrl); put("audio_url", m.audioUrl); put("mime_type", m.mimeType)
        put("quality", m.quality); put("resolution", m.resolution); put("thumbnail", m.thumbnail)
        put("duration", m.duration); put("timestamp", m.timestamp); put("file_size", m.fileSize)
        put("state", m.state); put("media_source_from", m.mediaSourceFrom); put("flags", m.flags)
        put("file_name", m.fileName); put("uri", m.uri)
    }

    private fun read(c: Cursor): MediaInfo {
        fun s(name: String) = c.getString(c.getColumnIndexOrThrow(name)) ?: ""
        fun l(name: String) = c.getLong(c.getColumnIndexOrThrow(name))
        return MediaInfo(
            s("key"), s("author"), c.getString(c.getColumnIndexOrThrow("author_url")), s("caption"), s("type"),
            s("video_url"), s("audio_url"), s("mime_type"), s("quality"), s("resolution"), s("thumbnail"),
            l("duration"), l("timestamp"), l("file_size"), l("state").toInt(), s("media_source_from"),
            l("flags").toInt(), s("file_name"), s("uri")
        )
    }
}

/** A database call's result: get() blocks, addListener runs once it is done (at once if it is). */
class ResultFuture<T>(callable: Callable<T>) : FutureTask<T>(callable) {
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(listeners) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    override fun done() {
        val pending = synchronized(listeners) { listeners.toList().also { listeners.clear() } }
        pending.forEach { (listener, executor) -> executor.execute(listener) }
    }
}
