/*
 * Starts a dedicated Looper thread, runs the caller's setup there with a Handler, and returns a
 * listener that quits that looper.
 */
package com.raltetix.commons.capture.vd

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlin.random.Random

internal fun runOnLooperThread(onStart: VirtualDisplayStopHolder.(handler: Handler) -> Unit): EventListener {

    fun closeLooper(thread: Thread, looper: Looper) {
        "${thread.name}::close...".let(::println)
        looper.quit()
        // Only other threads join, because a thread joining itself would wait forever.
        if (Thread.currentThread() != thread) {
            thread.join()
        }
    }

    var listener: EventListener? = null
    // The latch guarantees the listener is assigned before it is returned.
    val started = CountDownLatch(1)
    thread(name = "vdthread-${Random.nextInt()}") {
        Looper.prepare()
        val thread = Thread.currentThread()
        val looper = Looper.myLooper()!!
        val handler = Handler(looper)
        val holder = VirtualDisplayStopHolder()
        listener = EventListener { closeLooper(thread, looper) }
        started.countDown()
        "${thread.name}::start".let(::println)
        runCatching { onStart(holder, handler) }
        Looper.loop()
        // Runs once the looper quits, so a stop callback set during setup fires on this thread;
        // failures in setup or stop are swallowed.
        runCatching { holder.onStopCallback?.invoke() }
        "${thread.name}::stop".let(::println)
    }
    //EventListener 생성될때까지 대기.
    started.await()
    return listener!!
}
