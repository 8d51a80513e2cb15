// Stand-in for the Unity Ads SDK's ShowOperationState: ads never show, so its completion (a) and failure (b) hooks have no listener.
package com.unity3d.services.ads.operation.show

import com.unity3d.ads.UnityAds

class ShowOperationState {
    companion object {
        @JvmStatic
        fun a(state: ShowOperationState, completion: UnityAds.UnityAdsShowCompletionState) {}

        @JvmStatic
        fun b(state: ShowOperationState, message: String) {}
    }
}
