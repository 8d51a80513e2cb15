// Stand-in for the IronSource SDK's web controller (v_2) and its JS bridge (r_2): the callbacks i and a have no web view to call here.
package com.ironsource.sdk.controller

class v_2 {
    class r_2 {
        companion object {
            @JvmStatic
            fun a(bridge: r_2, message: String) {}
        }
    }

    companion object {
        @JvmStatic
        fun i(controller: v_2, message: String) {}
    }
}
