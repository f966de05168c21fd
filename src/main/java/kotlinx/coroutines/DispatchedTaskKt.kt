/*
 * Hands a dispatched task's stored state to a continuation as a Result: failure when the state
 * holds an exception, success otherwise. With undispatched set, the continuation must be a
 * DispatchedContinuation, and its inner continuation is resumed on the current thread, with the
 * thread context swapped in and restored in finally.
 */
package kotlinx.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.ThreadContextKt

fun DispatchedTask.resume(continuation: Continuation<Any?>, undispatched: Boolean) {
    // The state is taken once, and both the exception check and the success value come from this
    // same state.
    val state = takeState()
    val exception = getExceptionalResult(state)

    val result = if (exception != null) Result.failure(exception) else Result.success(getSuccessfulResult(state))
    if (undispatched) {
        val dispatcherContinuation = (continuation as DispatchedContinuation<Any?>)
        val localContinuation = dispatcherContinuation.continuation
        val context = localContinuation.context
        val oldValue = ThreadContextKt.updateThreadContext(context, dispatcherContinuation.contextValue)
        if (oldValue !== ThreadContextKt.NO_VALUE) runUndispatched(localContinuation, context)
        try {
            dispatcherContinuation.continuation.resumeWith(result)
        } finally {
            ThreadContextKt.restoreThreadContext(context, oldValue)
        }
    } else {
        continuation.resumeWith(result)
    }
}
