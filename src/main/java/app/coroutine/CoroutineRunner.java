package app.coroutine;

import intrinsics.CoroutineIntrinsics;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineRunner {

    // Resumes the intercepted continuation with Unit; a failure is passed to the completion and rethrown.
    public static final void runCoroutine(continuations.Continuation2 block, continuations.Continuation2 completion) {
        try {
            continuations.Continuation2 continuation = CoroutineIntrinsics.intercepted(block);
            Result.Companion companion = Result.Companion;
            dispatch.CancellableResumer.resumeCancellable(Unit.INSTANCE, null, continuation);
            return;
        } catch (Throwable e) {
            Result.Companion companion2 = Result.Companion;
            // The completion receives the failure even when interception itself threw.
            completion.resumeWith(ResultKt.createFailure(e));
            // Rethrowing after reporting means both the completion and the caller see the same
            // failure.
            throw e;
        }
    }

    // Creates a coroutine from the function and starts it; a failure is passed to the completion and rethrown.
    public static void startCoroutine(Function2 function, jobs.CoroutineReceiver receiver, jobs.CoroutineReceiver completion) {
        try {
            // Creation and interception sit inside the try, so their failures also reach the
            // completion.
            continuations.Continuation2 continuation = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(receiver, completion, function));
            Result.Companion companion = Result.Companion;
            dispatch.CancellableResumer.resumeCancellable(Unit.INSTANCE, null, continuation);
            return;
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(ResultKt.createFailure(e));
            throw e;
        }
    }
}
