package com.raltetix.control

import android.content.Context

import com.raltetix.control.data.ControlResult

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * start remote control recv/apply thread
 * */
fun Controllable.initializeFlow(
    context: Context, dispatcher: CoroutineContext = Dispatchers.IO
): Flow<ControlResult> {
    // Each call runs initialize once, emits the single callback result and then closes, so
    // collectors receive at most one ControlResult.
    return callbackFlow {
        initialize(context) { trySend(it); close() }
        // Suspends until the callback closes the channel or the collector cancels, so the flow
        // completes only after initialize reports back.
        awaitClose()
    }.flowOn(dispatcher)
}

/**
 * Check permission for use assistant
 * @param context current activity context
 * @param knoxKey knox id if enable knox
 * */
fun Controllable.requestPermissionFlow(
    context: Context, knoxKey: String = "", dispatcher: CoroutineContext = Dispatchers.IO
): Flow<ControlResult> {
    return callbackFlow {
        // Emits the first permission result and closes; an empty knoxKey is passed through
        // unchanged.
        requestPermission(context, knoxKey) { trySend(it); close() }
        awaitClose()
    }.flowOn(dispatcher)
}

/**
 * @param url update server's url
 */
fun Controllable.shouldUpdateFlow(
    url: String,
    dispatcher: CoroutineContext = Dispatchers.IO
): Flow<Boolean> {
    return callbackFlow {
        // With the base shouldUpdate, this emits false right away.
        shouldUpdate(url) { trySend(it); close() }
        awaitClose()
    }.flowOn(dispatcher)
}

/**
 * start update, download, install apk
 * @param url update server's url
 */
fun Controllable.startUpdateFlow(
    url: String,
    dispatcher: CoroutineContext = Dispatchers.IO
): Flow<Int> {
    // If startUpdate never invokes the callback, as the base version never does, this flow emits
    // nothing and waits until cancelled.
    return callbackFlow {
        startUpdate(url) { trySend(it); close() }
        awaitClose()
    }.flowOn(dispatcher)
}
