package com.raltetix.android.plugin.library.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    private fun getRetrofit(url: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each call builds a new Retrofit instance for the given base URL and parses responses with
     * Gson.
     */
    fun buildApi(url: String): RemoteApi = getRetrofit(url).create(RemoteApi::class.java)
}
