// Stand-in for the Unity Ads SDK's BiddingSignals.
package com.unity3d.services.ads.gmascar.models

class BiddingSignals
