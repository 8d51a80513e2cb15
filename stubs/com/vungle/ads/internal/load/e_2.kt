// Stand-in for the Vungle SDK's asset loader (e_2, i_2): assets are never fetched, so the download-done hook b does nothing.
package com.vungle.ads.internal.load

import com.vungle.ads.internal.downloader.n_2

class i_2

object e_2 {
    @JvmStatic
    fun b(loader: i_2, request: n_2) {}
}
