/*
 * deliver is a static entry point for Java callers that just forwards to onPayload.
 */
package payload

import java.io.Serializable

fun interface PayloadReceiver {
    fun onPayload(payload: Serializable)

    companion object {
        @JvmStatic
        fun deliver(receiver: PayloadReceiver, payload: Serializable) = receiver.onPayload(payload)
    }
}
