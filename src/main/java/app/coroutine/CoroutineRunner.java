package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineRunner {

    // Resumes the intercepted continuation with Unit; a failure is passed to the completion and rethrown.
    public static final void runCoroutine(Continuation block, Continuation completion) {
        try {
            Continuation continuation = IntrinsicsKt.intercepted(block);
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE);
            return;
        } catch (Throwable e) {
            // The completion receives the failure even when interception itself threw.
            completion.resumeWith(ResultKt.createFailure(e));
            // Rethrowing after reporting means both the completion and the caller see the same
            // failure.
            throw e;
        }
    }

    // Creates a coroutine from the function and starts it; a failure is passed to the completion and rethrown.
    public static void startCoroutine(Function2 function, AbstractCoroutine receiver, AbstractCoroutine completion) {
        try {
            // Creation and interception sit inside the try, so their failures also reach the
            // completion.
            Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE);
            return;
        } catch (Throwable e) {
            completion.resumeWith(ResultKt.createFailure(e));
            throw e;
        }
    }
}
