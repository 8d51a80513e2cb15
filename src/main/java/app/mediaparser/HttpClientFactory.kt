package app.mediaparser

import java.util.concurrent.TimeUnit

import kf.m0_2
import kf.o_2
import lf.a_2

// Builds a client with 10 second timeouts
val HttpClientFactory:()-> m0_2 = {
    val builder = m0_2().a().apply {
        val entries = ArrayList<Nothing>()
        // The entries list is always empty, so o_2 always receives an empty set.
        b(o_2(entries.toSet(), null))
        c(10,TimeUnit.SECONDS)
        e(10,TimeUnit.SECONDS)
        d(10,TimeUnit.SECONDS)
        a(a_2.a)
    }
    m0_2(builder)
}
