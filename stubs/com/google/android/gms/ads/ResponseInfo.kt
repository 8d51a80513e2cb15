// Stand-in for the Google Mobile Ads SDK's ResponseInfo (which network served an ad).
package com.google.android.gms.ads

class ResponseInfo(val mediationAdapterClassName: String?, val responseId: String?)
