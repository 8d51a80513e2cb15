// Stand-in for the Unity Ads SDK's store API (Store): there is no store bridge, so the event hook a does nothing.
package com.unity3d.services.store.core.api

object Store {
    @JvmStatic
    fun a(operationId: Int?, event: String) {}
}
