package config

import remoteconfig.RemoteConfig

/**
 * What AdManager, MainViewModel and every parser implement: their remote-config defaults go in
 * before the fetch, and each notify hands them the config to read their keys back.
 */
interface ConfigObserver {
    fun getDefaultValues(): Map<String, Any> = emptyMap()

    /** fetched is false for the first notify and the fetch result for the second. */
    fun updateConfig(fetched: Boolean, remoteConfig: RemoteConfig)
}
