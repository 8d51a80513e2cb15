// Stand-in for Firebase's FirebaseApp: no google-services config here, so the default app is never initialized.
package com.google.firebase

class FirebaseApp private constructor() {
    companion object {
        const val DEFAULT_APP_NAME = "[DEFAULT]"

        @JvmStatic
        fun getInstance(): FirebaseApp =
            throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
    }
}
