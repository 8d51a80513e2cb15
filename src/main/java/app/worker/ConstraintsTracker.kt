package app.worker

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import androidx.work.impl.model.WorkSpec

/** Told about a work spec that its constraints hold back. */
fun interface ConstraintsListener {
    fun invoke(workSpec: WorkSpec)
}

/**
 * Each controller reports, for a work spec, whether one of its constraints is unmet; the spec is
 * constrained while any controller says so. With no controllers nothing constrains it.
 */
class ConstraintsTracker(private val controllers: List<(WorkSpec) -> Flow<Boolean>>) {
    fun trackWorkSpec(workSpec: WorkSpec): Flow<Boolean> =
        if (controllers.isEmpty()) flowOf(false)
        else combine(controllers.map { it(workSpec) }) { states -> states.any { it } }.distinctUntilChanged()
}
