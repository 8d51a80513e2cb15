// Stand-in for androidx.activity's ActivityResultCallback under a renamed name; it is one, so it can be
// passed to registerForActivityResult.
package activityresult

import androidx.activity.result.ActivityResultCallback

fun interface ResultCallback<T> : ActivityResultCallback<T> {
    fun onResult(value: T)

    override fun onActivityResult(result: T) = onResult(result)
}
