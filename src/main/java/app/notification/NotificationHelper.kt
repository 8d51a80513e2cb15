package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.all.social.video.downloader.R
import java.util.concurrent.atomic.AtomicBoolean

/** Owns the "DownloadChannel" channel that download results are posted to. */
class NotificationHelper(val context: Context) {
    // Whether the system lets the app post at all; checked when the helper is made.
    val enabled = AtomicBoolean(NotificationManagerCompat.from(context).areNotificationsEnabled())

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "DownloadChannel",
                context.getString(R.string.download_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: NotificationHelper? = null
    }
}
