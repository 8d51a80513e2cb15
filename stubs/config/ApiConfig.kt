// Stand-in for the Twitter Kit SDK's TwitterApi (renamed config.ApiConfig): the API base URL.
package config

class ApiConfig(val baseUrl: String) {
    /** The argument is the compiled default-arguments mask: the default host. */
    constructor(@Suppress("UNUSED_PARAMETER") mask: Int) : this("https://api.twitter.com/")
}
