/*
 * Base for a coroutine that is at once a Job and the Continuation its body completes into.
 * Construction links it to the parent job found in the given context and builds its own context as
 * the parent context plus itself. start launches the body in one of four modes. When the body
 * ends, resumeWith turns the result into a completion state and passes it to afterResume, and
 * onCompletionInternal routes the final state to onCompleted or onCancelled.
 */
package kotlinx.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.DebugProbesKt
import kotlin.coroutines.startCoroutine
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.internal.ThreadContextKt
import starter.CoroutineStartKt

abstract class AbstractCoroutine(parentContext: CoroutineContext, active: Boolean) : JobSupport(active), Continuation<Any?>, Job {
    /**
     * Runs before combinedContext is built, so the parent link exists first; a context with no job
     * passes null.
     */
    init { initParentJob(parentContext[JobKey] as Job?) }

    /**
     * Adding this replaces the parent's Job element, so code running inside sees this coroutine as
     * its job.
     */
    private val combinedContext: CoroutineContext = parentContext.plus(this)

    final override val context: CoroutineContext get() = combinedContext

    final override fun nameString(): String = super.nameString()

    protected open fun onCancelled(cause: Throwable, handled: Boolean) { }

    protected open fun onCompleted(value: Any?) { }

    final override fun onCompletionInternal(response: Any?) {
        // A CompletedExceptionally state means failure or cancellation; any other value is the
        // normal result.
        if (response is CompletedExceptionally) onCancelled(response.cause, response.handled) else onCompleted(response)
    }

    final override fun getCoroutineContext(): CoroutineContext = combinedContext

    override val isActive: Boolean get() = super.isActive

    final override fun cancellationExceptionMessage(): String = javaClass.simpleName + " was cancelled"

    final override fun resumeWith(result: Result<Any?>) {
        val exception = result.exceptionOrNull()
        // A failure is wrapped with handled set to false.
        val state = complete(if (exception != null) CompletedExceptionally(exception, false) else result.getOrNull())
        // The coroutine is still waiting for its children, so afterResume is not called from here.
        if (state === JobSupportKt.COMPLETING_WAITING_CHILDREN) return
        afterResume(state)
    }

    final override fun handleOnCompletionException(exception: CompletionHandlerException) = handleCoroutineException(combinedContext, exception)

    fun start(start: CoroutineStart, receiver: AbstractCoroutine, block: suspend AbstractCoroutine.() -> Unit) {
        // DEFAULT goes through the cancellable starter, ATOMIC starts the block directly and LAZY
        // does nothing here.
        when (start) {
            CoroutineStart.DEFAULT -> CoroutineStartKt.startCoroutineCancellable(block, receiver, this)
            CoroutineStart.ATOMIC -> block.startCoroutine(receiver, this)
            CoroutineStart.UNDISPATCHED -> {
                // Runs the block on the current thread up to its first suspension
                val completion = DebugProbesKt.probeCoroutineCreated(this)
                val value = try {
                    val context = this.combinedContext
                    // The context elements are set for the call and restored in finally even when
                    // the block throws.
                    val oldValue = ThreadContextKt.updateThreadContext(context, null)
                    try {
                        (block as Function2<AbstractCoroutine, Continuation<Any?>, Any?>).invoke(receiver, completion)
                    } finally {
                        ThreadContextKt.restoreThreadContext(context, oldValue)
                    }
                } catch (e: Throwable) {
                    // A throw before the first suspension completes the coroutine with that
                    // failure.
                    completion.resumeWith(Result.failure(e))
                    return
                }
                // COROUTINE_SUSPENDED means the block will resume completion itself later; any
                // other value is an immediate result.
                if (value !== COROUTINE_SUSPENDED) completion.resumeWith(Result.success(value))
            }
            CoroutineStart.LAZY -> { }
        }
    }
}
