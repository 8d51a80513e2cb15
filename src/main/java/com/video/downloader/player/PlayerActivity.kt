/*
 * Opens a full-screen VideoView for one item. start() passes the given path, or the item's stored
 * uri when path is null, and the caption as title; onCreate plays the path with the standard media
 * controls.
 */
package com.video.downloader.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import model.MediaInfo

/** Plays one saved file full screen. */
class PlayerActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_PATH = "path"

        fun start(context: Context, mediaInfo: MediaInfo, path: String?) {
            context.startActivity(Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_PATH, path ?: mediaInfo.uri)
                .putExtra(Intent.EXTRA_TITLE, mediaInfo.caption))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(Intent.EXTRA_TITLE)
        val video = VideoView(this)
        setContentView(video)
        video.setMediaController(MediaController(this).also { it.setAnchorView(video) })
        // An absent or empty path leaves the view blank instead of parsing an empty URI; this also
        // covers a null path whose item has an empty uri.
        intent.getStringExtra(EXTRA_PATH)?.takeIf { it.isNotEmpty() }?.let {
            video.setVideoURI(Uri.parse(it))
            video.start()
        }
    }
}
