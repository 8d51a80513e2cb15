/*
 * Click handler whose kind picks the action: 0 opens the CheckTreeOverlay for an activity, and any
 * other value opens a link from an InspectorView.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import inspector.InspectorView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NavigationClickListener(
    private val kind:Int, private val first:Any, private val second:Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val diagnostics = first as FirebaseDiagnostics
                val activity = second as Activity
                // This new scope is not tied to any lifecycle, so the show call keeps running
                // after the click returns.
                CoroutineScope(Dispatchers.Main).launch {
                    CheckTreeOverlay(diagnostics, activity).show()
                }
            }

            else -> {
                val view = first as InspectorView
                val link = second as String
                val uri = Uri.parse(link)

                val intent = Intent(Intent.ACTION_VIEW, uri)
                val context = view.root.context
                // When no installed activity can handle the link, the click does nothing.
                if (context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
                    context.startActivity(intent)
                }
            }
        }
    }
}
