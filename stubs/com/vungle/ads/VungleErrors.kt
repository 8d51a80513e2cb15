// Stand-in for the Vungle SDK's VungleError and the ad objects whose failure hooks TaskRunnable calls (p_2, s_2/t_2, h0_2/p0_2): no ad loads, and no listener is set.
package com.vungle.ads

open class VungleError(message: String? = null) : Exception(message)

class p_2 {
    companion object {
        @JvmStatic
        fun a(ad: p_2, error: VungleError) {}
    }
}

class t_2

object s_2 {
    @JvmStatic
    fun f(ad: t_2, error: VungleError) {}
}

class p0_2

object h0_2 {
    @JvmStatic
    fun b(ad: p0_2, error: VungleError) {}
}
