/*
 * Builds an inspector screen laid over the current activity. build attaches a full-screen white
 * layout with a spinner and suspends briefly. It then adds a close button and a column of ID rows,
 * whose copy and inspector buttons use ClickActionListener and NavigationClickListener.
 * DeviceIdLabelUpdater fills in the ID values in a launched coroutine, so the rows first show
 * loading text. build must run in a coroutine and returns early when FirebaseDiagnostics gives no
 * context.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.sdk2.SdkInspector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

class InspectorDialogBuilder(
    private val diagnostics:FirebaseDiagnostics, private val activity:Activity, private val scope:CoroutineScope?
) {

    /**
     * Overlays a full-screen white layout with a spinner on the activity, then adds the ID rows
     * and buttons. The ID lookups run on scope (the calling coroutine's scope when none
     * is given) and are not awaited.
     */
    suspend fun build() {
        // Returning here leaves the activity untouched, because no views have been created yet.
        val context = diagnostics.getAppContext() ?: run {
            SdkInspector.log("No Android context available")
            return
        }
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val progressBar = ProgressBar(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            isIndeterminate = true
        }
        linearLayout.addView(progressBar)
        // Reusing the layout's own MATCH_PARENT params makes the overlay cover the whole activity
        // content.
        activity.addContentView(
            linearLayout,
            linearLayout.layoutParams
        )
        // The overlay with its spinner is attached before this 100 ms suspension, and the content
        // views are built only after it.
        kotlinx.coroutines.delay(100)

        // Vertical LinearLayout holding the ID rows and buttons
        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(50,50,50,50)
        }

        // Advertising ID display & copy
        val adIdTextView = TextView(context).apply {
            text = "Advertising ID: Đang tải..."
            textSize = 18f
        }
        val adIdCopyButton = Button(context).apply {
            text = "Copy Advertising ID"
            // Action 0 selects the Advertising ID copy mode, and the listener later reads the
            // value after the colon in adIdTextView.
            setOnClickListener(ClickActionListener(
                diagnostics, context, adIdTextView, 0
            ))
        }

        // Test Device ID display & copy
        val testIdTextView = TextView(context).apply {
            text = "Test Device ID: Đang tải..."
            textSize = 18f
        }
        val testIdCopyButton = Button(context).apply {
            text = "Copy Test Device ID"
            setOnClickListener(ClickActionListener(
                diagnostics, context, testIdTextView, 1
            ))
        }

        // Open SDK Inspector button
        val openInspectorButton = Button(context).apply {
            text = "Show Sdk Inspector"
            setOnClickListener(NavigationClickListener(
                0, diagnostics, activity
            ))
        }

        // Add components to layout
        contentLayout.addView(adIdTextView)
        contentLayout.addView(adIdCopyButton)
        contentLayout.addView(testIdTextView)
        contentLayout.addView(testIdCopyButton)
        contentLayout.addView(openInspectorButton)

        // Close Button floated at top right
        val closeButton = Button(context).apply {
            text = "Close"
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.GREEN)
            textSize = 18f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.END
                setMargins(0, 30, 30, 0)
            }
        }
        // CloseClickListener receives the outer overlay layout, not contentLayout.
        closeButton.setOnClickListener(CloseClickListener(linearLayout, 0))

        // The close button is added first, so in this vertical layout it sits above the ID rows
        // and after the spinner.
        linearLayout.addView(closeButton)
        linearLayout.addView(contentLayout)
        (scope ?: CoroutineScope(coroutineContext)).launch {
            DeviceIdLabelUpdater(
                diagnostics, context, adIdTextView, "Advertising ID:", adIdCopyButton, testIdCopyButton, testIdTextView, "Test Device ID:"
            ).update()
        }
        // The spinner is hidden as soon as the update is launched, not when the IDs arrive. GONE
        // also removes the space it took.
        progressBar.visibility = android.view.View.GONE
    }
}
