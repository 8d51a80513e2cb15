// Stand-in for the Unity Ads SDK's UnityAds: only its show-completion states.
package com.unity3d.ads

object UnityAds {
    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }
}
