/*
 * Base for actions that run off the caller's thread. Invoking one launches perform in a scope
 * built from a SupervisorJob and the given dispatcher, which defaults to IO.
 */
package com.raltetix.rs.manager

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class StatusBarAction(private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : CoroutineScope {
    /**
     * With a SupervisorJob, one failing perform does not cancel its siblings. After cancelJob,
     * later invokes run nothing.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job.plus(dispatcher)

    protected fun cancelJob() {
        job.cancel()
    }

    /**
     * Returns at once, before perform has run.
     */
    operator fun invoke(context: Context) {
        launch {
            perform(context)
        }
    }

    protected abstract suspend fun perform(context: Context)
}
