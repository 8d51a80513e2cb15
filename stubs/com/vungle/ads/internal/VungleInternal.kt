// Stand-in for Vungle SDK internals that TaskRunnable calls: ad-loader failure hooks (x_2/y_2, m1_2) that have no listener here, and s1_2.a, which resolves a lazy SDK component.
package com.vungle.ads.internal

import com.vungle.ads.VungleError

class y_2

object x_2 {
    @JvmStatic
    fun e(loader: y_2, error: VungleError) {}
}

class m1_2 {
    companion object {
        @JvmStatic
        fun c(loader: m1_2, error: VungleError) {}
    }
}

object s1_2 {
    @JvmStatic
    fun a(component: Lazy<*>) {
        component.value
    }
}
