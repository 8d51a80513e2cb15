package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import app.sdk2.SdkInspector
import kotlinx.coroutines.delay

class CheckTreeOverlay(private val diagnostics: FirebaseDiagnostics, private val activity: Activity) {

	/**
	 * Displays a progress bar while loading, then displays tree view using ListView.
	 */
	suspend fun show() {
		val context = diagnostics.getAppContext() ?: run {
			SdkInspector.log("No Android context available")
			return
		}

		val rootLayout = LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL
			setBackgroundColor(Color.WHITE)
			layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		}

		// Show a progress bar while loading.
		val progressBar = ProgressBar(context).apply {
			layoutParams = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			).apply { gravity = Gravity.CENTER }
			isIndeterminate = true
		}
		rootLayout.addView(progressBar)
		// The overlay is added on top of the activity's existing content, and its MATCH_PARENT
		// params make it cover the whole window.
		activity.addContentView(rootLayout, rootLayout.layoutParams)

		// Suspends briefly so the progress bar can be laid out and drawn before the checks start
		// loading.
		delay(100)

		val treeItems = diagnostics.loadChecks()

		// Create the ListView for tree view data.
		val listView = ListView(context).apply {
			// A height of 0 with weight 1 makes the list fill whatever space the Close button
			// leaves.
			layoutParams = LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				0,
				1f
			)
			// Build a flattened list of tree items with indentation.
			val flatList = ArrayList<Pair<String, CheckResult>>()
			for (node in treeItems) {
				// Pre-order walk: each parent row comes before its children.
				addTreeItems(flatList, node, 0)
			}
			adapter = ColoredTextAdapter(context, flatList)
		}

		// Create a Close button.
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
			// Only hides the overlay; it stays in the view hierarchy, and each call to show() adds
			// a new one.
			setOnClickListener { rootLayout.visibility = View.GONE }
		}
		// Added before the list so the button sits above it.
		rootLayout.addView(closeButton)

		rootLayout.addView(listView)
		progressBar.visibility = View.GONE
	}

	companion object {
		/**
		 * Recursively builds a flattened list of tree items for the ListView.
		 * Each item's node name is prefixed with spaces based on the node’s depth.
		 *
		 * @param list The list to populate.
		 * @param node The current CheckResult node.
		 * @param depth The current depth (used for indentation).
		 */
		private fun addTreeItems(
			list: ArrayList<Pair<String, CheckResult>>,
			node: CheckResult,
			depth: Int
		) {
			// Two spaces per level, e.g. depth 2 gives a prefix of 4 spaces.
			val indent = " ".repeat(depth * 2)
			list.add(Pair(indent + node.name, node))
			for (child in node.children) {
				addTreeItems(list, child, depth + 1)
			}
		}
	}
}
