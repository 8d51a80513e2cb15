package app.coroutines

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.InspectorDialogBuilder
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The app's preferences helper, with the coroutine scope and launch helpers the diagnostics overlay
 * uses. Every setting lives in the one default preferences file.
 */
object CoroutineBuilders {
    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defaultValue)

    fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    // The compiled launch$default form callers use: a null context and start 0 are the defaults
    // (mask says which were left out); the block builds the diagnostics overlay in the new job.
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: Int, block: InspectorDialogBuilder, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, CoroutineStart.entries[start]) { block.build() }
}
