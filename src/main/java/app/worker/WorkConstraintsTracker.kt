/*
 * Checks a WorkSpec's constraints once, in the background, on the given dispatcher. Only the first
 * value of trackWorkSpec's flow is read. If it is true, the listener is called with the spec; if
 * it is false, the check is only logged. The returned SupervisorJob is the scope's parent, so
 * cancelling it stops a pending check.
 */
package app.worker

import androidx.work.Logger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import androidx.work.impl.model.WorkSpec

private val TAG = Logger.tagWithPrefix("WorkConstraintsTracker")

public fun ConstraintsTracker.trackConstraints(
    workSpec: WorkSpec,
    dispatcher: CoroutineDispatcher,
    listener: ConstraintsListener,
): CompletableJob {
    val supervisorJob = SupervisorJob()
    val backgroundScope = CoroutineScope(dispatcher + supervisorJob)

    backgroundScope.launch {
        val isConstrainedState = trackWorkSpec(workSpec).first()
        if (isConstrainedState) {
            Logger.get().debug(TAG, "Work ${workSpec.id} ${workSpec.workerClassName}  constrained by $workSpec")
            listener.invoke(workSpec)
        } else {
            Logger.get().debug(TAG, "Work ${workSpec.id} ${workSpec.workerClassName} not constrained")
        }
    }
    return supervisorJob
}
