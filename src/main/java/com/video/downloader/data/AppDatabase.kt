/*
 * Stores saved media items in one SQLite table and routes every read and write through MediaDao.
 * MediaDao queues each call on a single background thread and returns a ResultFuture. A caller
 * either blocks on get() or attaches a listener with an executor of its own, and the future runs
 * those listeners once the call finishes. Because all calls share the one thread, writes run in
 * the order they were submitted, and a getAll issued after an insert sees that insert.
 */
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

    /**
     * Created once per helper and reached through mediaDao(), so every caller of this helper
     * shares its single thread and its ordering.
     */
    private val dao = MediaDao(this)

    fun mediaDao() = dao

    override fun onCreate(db: SQLiteDatabase) {
        // Runs only when the database file is first created, so the column names here must match
        // those used in values() and read().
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

    /**
     * Wraps the block in a ResultFuture and queues it; the block runs later on the executor
     * thread, and any exception it throws is kept by the future and rethrown from get().
     */
    private fun <T> run(block: () -> T): ResultFuture<T> = ResultFuture(Callable(block)).also { executor.execute(it) }

    fun getAll(): ResultFuture<List<MediaInfo>> = run {
        // Rows come newest first by timestamp, and use closes the cursor even when reading a row
        // throws.
        helper.readableDatabase.query("media", null, null, null, null, null, "timestamp DESC").use { cursor ->
            val list = ArrayList<MediaInfo>()
            while (cursor.moveToNext()) list.add(read(cursor))
            list
        }
    }

    /**
     * CONFLICT_REPLACE makes this an upsert: a stored row with the same key is replaced whole, not
     * merged.
     */
    fun insert(items: List<MediaInfo>): ResultFuture<Unit> = run {
        val db = helper.writableDatabase
        items.forEach { db.insertWithOnConflict("media", null, values(it), SQLiteDatabase.CONFLICT_REPLACE) }
    }

    fun update(items: List<MediaInfo>): ResultFuture<Unit> = run {
        val db = helper.writableDatabase
        // Rows are matched by key, so an item whose key is not stored changes nothing and raises
        // no error.
        items.forEach { db.update("media", values(it), "key = ?", arrayOf(it.key)) }
    }

    fun delete(items: List<MediaInfo>): ResultFuture<Unit> = run {
        val db = helper.writableDatabase
        items.forEach { db.delete("media", "key = ?", arrayOf(it.key)) }
    }

    private fun values(item: MediaInfo) = ContentValues().apply {
        put("key", item.key); put("author", item.author); put("author_url", item.authorUrl); put("caption", item.caption)
        put("type", item.type); put("video_url", item.videoUrl); put("audio_url", item.audioUrl); put("mime_type", item.mimeType)
        put("quality", item.quality); put("resolution", item.resolution); put("thumbnail", item.thumbnail)
        put("duration", item.duration); put("timestamp", item.timestamp); put("file_size", item.fileSize)
        put("state", item.state); put("media_source_from", item.mediaSourceFrom); put("flags", item.flags)
        put("file_name", item.fileName); put("uri", item.uri)
    }

    private fun read(cursor: Cursor): MediaInfo {
        // Null text columns come back as empty strings, while author_url below is read directly
        // and can stay null.
        fun text(name: String) = cursor.getString(cursor.getColumnIndexOrThrow(name)) ?: ""
        fun number(name: String) = cursor.getLong(cursor.getColumnIndexOrThrow(name))
        // Arguments are positional, so they must keep the order of MediaInfo's constructor; state
        // and flags are narrowed from Long with toInt().
        return MediaInfo(
            text("key"), text("author"), cursor.getString(cursor.getColumnIndexOrThrow("author_url")), text("caption"), text("type"),
            text("video_url"), text("audio_url"), text("mime_type"), text("quality"), text("resolution"), text("thumbnail"),
            number("duration"), number("timestamp"), number("file_size"), number("state").toInt(), text("media_source_from"),
            number("flags").toInt(), text("file_name"), text("uri")
        )
    }
}

/** A database call's result: get() blocks, addListener runs once it is done (at once if it is). */
class ResultFuture<T>(callable: Callable<T>) : FutureTask<T>(callable) {
    /**
     * Holds the listeners added before the task finished, guarded by its own lock.
     */
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    /**
     * The isDone check and the add share the lock that done() takes, so a listener either enters
     * the list before done() drains it or sees isDone true and runs at once; none is lost or run
     * twice.
     */
    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(listeners) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        // Runs outside the lock, so a slow or same-thread executor does not hold it.
        executor.execute(listener)
    }

    /**
     * FutureTask calls this once the result, exception or cancellation is set; the list is copied
     * and cleared under the lock, then each listener runs outside it.
     */
    override fun done() {
        val pending = synchronized(listeners) { listeners.toList().also { listeners.clear() } }
        pending.forEach { (listener, executor) -> executor.execute(listener) }
    }
}
