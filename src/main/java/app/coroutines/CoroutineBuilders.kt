package app.coroutines

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences helper (prefs.CoroutineBuilders, prefs.PrefsHelper, app.prefs.*,
 * settings.PrefUtils and app.settings.SettingsUtils of the original build are this object).
 * Every setting lives in the one default preferences file.
 */
object CoroutineBuilders {
    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defaultValue)
}
