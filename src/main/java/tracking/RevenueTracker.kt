package tracking

import admob.AdmobRevenue
import android.os.Bundle
import app.analytics.AnalyticsTracker

/** Ad revenue goes to analytics as ad_impression, in currency units rather than micros. */
object RevenueTracker {
    fun track(event: AdmobRevenue.Event) {
        AnalyticsTracker.logEvent("ad_impression", Bundle().apply {
            putString("ad_format", event.format.name)
            putString("ad_unit_name", event.adUnitId)
            putString("ad_source", event.network)
            putString("currency", event.currencyCode)
            putDouble("value", event.valueMicros / 1_000_000.0)
        })
    }
}
