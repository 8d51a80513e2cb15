/*
 * Once a page finishes, the client persists cookies and pushes the page's HTML into a JavaScript
 * bridge object; while loading, it answers blocked URLs with empty responses.
 */
package app.mediaparser

import android.graphics.Bitmap
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class MediaWebViewClient(val mediaParser: MediaParser) : WebViewClient() {

    public override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val cookieManager = CookieManager.getInstance()
        // Flushing writes in-memory cookies to storage so they outlast the process.
        cookieManager.flush()
        // Hands the rendered page HTML to the FBJSWebContent bridge
        val js = "(function() {FBJSWebContent.onPageFinished('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})();"
        view?.evaluateJavascript(js, null)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        val url = request?.url?.toString()
        // The test is a case-insensitive substring match, so a blocked entry "ads" would also
        // catch "uploads".
        for (blocked in mediaParser.blockedUrls) {
            if (url?.contains(blocked, true) == true) {
                // Blocked request: answer with an empty response
                return WebResourceResponse(null,null, null)
            }
        }
        // Unblocked requests take the default path and are loaded by the WebView itself.
        return super.shouldInterceptRequest(view, request)
    }

}
