// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (the result of initialization).
package com.applovin.sdk

class AppLovinSdkConfiguration
