// Stand-in for the Mintegral (mbridge) SDK's c_2: its hook z has nothing to do without the SDK.
package com.mbridge.msdk.d

object c_2 {
    @JvmStatic
    fun z(target: Any?) {}
}
