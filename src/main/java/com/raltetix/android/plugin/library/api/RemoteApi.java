package com.raltetix.android.plugin.library.api;

import com.raltetix.android.plugin.library.data.PlugInMeta;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import x4.f_2;
import x4.w_2;
import x4.y_2;

/**
 * 웹서버 연동 API 정의
 */
public interface RemoteApi {

    /**
     * The path is fixed. As a coroutine-style method it returns either the PlugInMeta result or a
     * suspension marker, so the value arrives through the continuation.
     */
    @f_2("update/apk/raltetix/modules/update.json")
    Object getUpdateInfo(Continuation<? super PlugInMeta> continuation);

    /**
     * The file location comes from fileSubPath at each call. The response body reaches the caller
     * through the continuation.
     */
    @f_2
    @w_2
    Object download(@y_2 String fileSubPath, Continuation<? super ResponseBody> continuation);
}
