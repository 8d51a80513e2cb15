// Stand-in for the Vungle SDK's Android platform (b_2): b hands the system's HTTP user agent to the consumer.
package com.vungle.ads.internal.platform

import consumer.ValueConsumer

class b_2 {
    companion object {
        @JvmStatic
        fun b(platform: b_2, consumer: ValueConsumer<String?>) = consumer.accept(System.getProperty("http.agent"))
    }
}
