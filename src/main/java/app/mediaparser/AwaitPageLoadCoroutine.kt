/*
 * Waits up to 20 seconds on the parser's load latch, then builds a MediaResult from whatever page
 * HTML was captured; loadLatch must be set beforehand.
 */
package app.mediaparser

import java.util.concurrent.TimeUnit

import logging.Logger
import parser.MediaResult

suspend fun awaitPageLoad(
    mediaParser: MediaParser,
    url: String,
): MediaResult {
    val loaded = mediaParser.loadLatch!!.await(20, TimeUnit.SECONDS)
    Logger.log("FBMediaParser requestWithWebView $loaded")
    val html: String? = mediaParser.pageHtml

    // Non-empty HTML is parsed and stamped with status 0 and the url; otherwise the error text
    // records the latch outcome, ending in false when the wait timed out.
    return if (html?.isNotEmpty() == true) {
        MediaParser.parse(mediaParser.pageHtml!!).also {
            it.status = 0
            it.url = url
        }
    } else {
        MediaResult(
            url = url,
            status = 0,
            items = emptyList(),
            timestamp = System.currentTimeMillis(),
            error = "web_view_empty_await_$loaded",
        )
    }
}
