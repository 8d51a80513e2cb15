package app.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    private fun manager(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    @JvmStatic
    fun isConnected(context: Context): Boolean = manager(context)?.activeNetworkInfo?.isConnected == true

    // True on a connection that may cost money (cellular), where Wi-Fi-only downloads wait.
    @JvmStatic
    fun isMetered(context: Context): Boolean = manager(context)?.isActiveNetworkMetered == true
}
