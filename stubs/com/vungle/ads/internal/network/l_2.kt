// Stand-in for the Vungle SDK's API client (l_2): there is no ad server, so the response hook b does nothing.
package com.vungle.ads.internal.network

class l_2 {
    companion object {
        @JvmStatic
        fun b(client: l_2, body: String) {}
    }
}
