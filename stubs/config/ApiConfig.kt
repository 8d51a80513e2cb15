// Stand-in for the Twitter Kit SDK's TwitterApi (here config.ApiConfig): the API base URL, by
// default the API host.
package config

class ApiConfig(val baseUrl: String = "https://api.twitter.com/")
