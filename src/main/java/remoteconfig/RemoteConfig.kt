package remoteconfig

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import config.ConfigObserver
import download.DownloadEngines

/**
 * The app's one remote-config object over Firebase Remote Config. Values are read from Firebase,
 * which serves the defaults MainActivity sets until a fetch is activated.
 */
object RemoteConfig {
    val observers: MutableList<ConfigObserver> = ArrayList()

    /** The URL parsers, each reading its own keys. */
    val extraObservers: List<ConfigObserver> get() = DownloadEngines.parsers

    /** The parser used when no other one matches a URL. */
    val fallbackObserver: ConfigObserver get() = DownloadEngines.fallbackParser

    fun notifyObservers(fetched: Boolean) {
        for (observer in observers.toList()) observer.updateConfig(fetched, this)
    }

    fun getString(key: String): String = Firebase.remoteConfig.getString(key)

    fun getBoolean(key: String): Boolean = Firebase.remoteConfig.getBoolean(key)

    fun getLong(key: String): Long = Firebase.remoteConfig.getLong(key)

    fun getDouble(key: String): Double = Firebase.remoteConfig.getDouble(key)
}
