// Stand-in for the Google Mobile Ads SDK's AdValue (the revenue of one paid event).
package com.google.android.gms.ads

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)
