// Stand-in for the image loader's Option.CacheKeyUpdater, which is not on the class path.
package cachekey

import java.security.MessageDigest

interface CacheKeyUpdater {
    fun update(keyBytes: ByteArray, value: Any, digest: MessageDigest)
}
