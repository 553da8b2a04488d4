/*
 * Retrofit interface for the backend: the channel list, the now and next EPG for a slug, and the
 * ads config. create builds the HTTP client behind it.
 */
package com.example.romaniatvonline

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("api.php")
    suspend fun getChannels(
        @Query("action") action: String = "get_tv"
    ): TvResponse

    @GET("api_epg.php")
    suspend fun getEpg(@Query("slug") slug: String): EpgResponse

    @GET("ads_config.json")
    suspend fun getAdsConfig(): AdsConfig

    companion object {
        private const val BASE_URL = "http://tv-api.example/"

        fun create(): ApiService {
            val logging = HttpLoggingInterceptor()
            // BODY level logs the headers and the full bodies of every request and response.
            logging.level = HttpLoggingInterceptor.Level.BODY

            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .build()

            return Retrofit.Builder()
                .baseUrl(System.getProperty("tv.api.url") ?: BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
