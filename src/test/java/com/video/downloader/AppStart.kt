package com.video.downloader

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.coroutines.CoroutineBuilders
import com.video.downloader.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: launches MainActivity as Android would and prints each screen it reaches.
 *   mvn -B -q test -Dtest=AppStart                       a fresh install
 *   mvn -B -q test -Dtest=AppStart -Dlanguage=en -Dlink=https://www.tiktok.com/@a/video/1
 *                                                        a returning user who shares a link
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val language = System.getProperty("language").orEmpty()
        val link = System.getProperty("link").orEmpty()
        val app = RuntimeEnvironment.getApplication()
        if (language.isNotEmpty()) {
            CoroutineBuilders.preferences(app).edit().putString("pref_language_code", language).apply()
        }
        val intent = Intent(app, MainActivity::class.java)
        if (link.isNotEmpty()) {
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, link)
        } else {
            intent.action = Intent.ACTION_MAIN
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        var last = ""
        // Let the splash or first-open flow run: 12 s of main-looper time, a screen printed on each change.
        repeat(24) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val shown = activity.supportFragmentManager.fragments.lastOrNull()
            val screen = describe(shown)
            if (screen != last) {
                println(screen)
                last = screen
            }
        }
    }

    private fun describe(fragment: Fragment?): String {
        if (fragment == null) return "screen: (none)"
        val texts = ArrayList<String>()
        fun walk(v: View?) {
            if (v == null || v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(fragment.view)
        return "screen: ${fragment.javaClass.simpleName}\n  texts: ${texts.joinToString(" | ")}"
    }
}
