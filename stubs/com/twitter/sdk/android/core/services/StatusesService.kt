// Stand-in for the Twitter Kit SDK's StatusesService: the Retrofit interface of statuses/show.
package com.twitter.sdk.android.core.services

import com.twitter.sdk.android.core.models.Tweet
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface StatusesService {
    @GET("/1.1/statuses/show.json?tweet_mode=extended")
    fun show(
        @Query("id") id: Long?,
        @Query("trim_user") trimUser: Boolean?,
        @Query("include_my_retweet") includeMyRetweet: Boolean?,
        @Query("include_entities") includeEntities: Boolean?
    ): Call<Tweet>
}
