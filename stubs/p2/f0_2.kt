// Stand-in for WorkManager's renamed WorkManager accessor (f0.c = WorkManager.getInstance).
package p2

import android.content.Context
import androidx.work.WorkManager

object f0_2 {
    @JvmStatic
    fun c(context: Context): WorkManager = WorkManager.getInstance(context)
}
