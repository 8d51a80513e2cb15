// Stand-in for the Vungle SDK's ad view: its aspect ratio and its executors.
package com.vungle.ads

import com.vungle.ads.internal.executor.ExecutorPool

open class AdView {
    var aspectRatio = 0f
    val executors: Any by lazy { ExecutorPool() }
}
