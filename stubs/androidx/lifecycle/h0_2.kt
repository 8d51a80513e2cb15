// Stand-in for the renamed AndroidX MutableLiveData (h0): d() reads, k() sets the value.
package androidx.lifecycle

import android.os.Looper

open class h0_2<T>(value: T) : MutableLiveData<T>(value) {
    fun d(): T? = value

    // Sets at once on the main thread, posts from any other.
    fun k(v: T?) {
        @Suppress("UNCHECKED_CAST")
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(v as T) else postValue(v as T)
    }
}
