/*
 * Declares a Retrofit service whose two calls take a Kotlin Continuation, so they act as
 * suspending calls: one reads update metadata from a fixed relative path.
 */
package com.raltetix.android.plugin.library.api;

import com.raltetix.android.plugin.library.data.PlugInMeta;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 웹서버 연동 API 정의
 */
public interface RemoteApi {

    @GET("update/apk/raltetix/modules/update.json")
    Object getUpdateInfo(Continuation<? super PlugInMeta> continuation);

    @GET
    @Streaming
    Object download(@Url String fileSubPath, Continuation<? super ResponseBody> continuation);
}
