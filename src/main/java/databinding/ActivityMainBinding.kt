/*
 * Wraps the inflated activity_main layout, whose root must be a FrameLayout, or the cast throws;
 * container is that same root.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.all.social.video.downloader.R

/** Hand-written binding of res/layout/activity_main.xml. */
class ActivityMainBinding(val root: FrameLayout) {
    val container: FrameLayout = root

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as FrameLayout)
    }
}
