/*
 * Supplies the runner from JobRunner.instance after initializing it with the ad view's IO
 * executor.
 */
package com.vungle.ads

import com.vungle.ads.internal.executor.ExecutorPool
import com.vungle.ads.internal.util.JobRunner

internal class ExecutorInitializer(private val adView: AdView) : () -> JobRunner {
    override fun invoke(): JobRunner {
        val jobRunner: JobRunner = JobRunner.instance
        // The cast throws a ClassCastException unless executors is an ExecutorPool.
        jobRunner.init(
            (
                adView.executors as ExecutorPool
                ).ioExecutor
        )
        return jobRunner
    }
}
