// Stand-in for the Mintegral SDK's report event and its builder; reports are never sent here.
package com.mbridge.msdk.foundation.same.report

class ReportEvent(val key: String?) {
    class Builder(private val key: String?) {
        fun build() = ReportEvent(key)
    }
}
