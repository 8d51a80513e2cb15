/*
 * Loads a URL in the parser's WebView and suspends until the load latch releases or times out;
 * returns null without a WebView.
 */
package app.mediaparser

import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import logging.Logger
import parser.MediaResult

suspend fun CoroutineScope.requestWithWebView(mediaParser: MediaParser,url: String): MediaResult? {
    Logger.log("FBMediaParser requestWithWebView ${mediaParser.webView} url $url")
    // Releasing any earlier latch wakes a previous waiter before the latch is replaced.
    mediaParser.loadLatch?.countDown()

    return mediaParser.webView?.run {
        mediaParser.loadLatch = CountDownLatch(1)
        val redirectUrl = url.replace("//m.facebook.com","//www.facebook.com")
        mediaParser.webView?.loadUrl(redirectUrl)
        GlobalScope.async(Dispatchers.IO) {
            awaitPageLoad(mediaParser, url)
        }.await()
    }
}
