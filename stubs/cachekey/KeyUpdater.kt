// Stand-in for the image loader's Option.CacheKeyUpdater under a renamed name.
package cachekey

import java.security.MessageDigest

interface KeyUpdater {
    fun update(keyBytes: ByteArray, value: Any, digest: MessageDigest)
}
