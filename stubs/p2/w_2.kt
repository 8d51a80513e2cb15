// Stand-in for WorkManager's renamed WorkContinuationImpl: a named chain that O() enqueues, keeping
// work of the same name that is already queued.
package p2

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager

class w_2(val workManager: WorkManager, val name: String, val work: List<OneTimeWorkRequest>) {
    fun O(): Operation = workManager.enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, work)
}
