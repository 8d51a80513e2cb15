/*
 * Shows the settings list: each row is a plain title or a checkable switch tied to a stored
 * boolean preference. add appends without notifying, so it suits filling rows before the adapter
 * is attached, while addItem and setEnabled notify. A tap on an enabled row goes to its action.
 */
package app.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.coroutines.CoroutineBuilders
import com.bumptech.glide.SettingsAction

/**
 * The settings rows. A row with a preference key is a switch: a tap flips it and calls the
 * action's onToggle(position, isChecked), which stores the value. Any other row calls onClick() on tap.
 */
class SettingsAdapter : RecyclerView.Adapter<SettingsAdapter.Holder>() {
    /**
     * A non-null prefKey makes the row a switch (view type 1), and defaultValue is shown while
     * that preference is unset.
     */
    class Row(val title: String, val action: SettingsAction?, val prefKey: String?, val defaultValue: Boolean) {
        var enabled = true
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    val rows = ArrayList<Row>()

    fun add(title: String, action: SettingsAction?, prefKey: String? = null, defaultValue: Boolean = false): Row =
        Row(title, action, prefKey, defaultValue).also { rows.add(it) }

    /** Appends a row that only shows its title. */
    fun addItem(title: String) {
        add(title, null)
        // add appended at the end, so the new row sits at rows.size - 1, e.g. index 3 once there
        // are four rows.
        notifyItemInserted(rows.size - 1)
    }

    fun setEnabled(position: Int, enabled: Boolean) {
        val row = rows.getOrNull(position) ?: return
        row.enabled = enabled
        notifyItemChanged(position)
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position].prefKey != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(
            if (viewType == 1) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1,
            parent, false
        ) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        val view = holder.text
        view.text = row.title
        view.isEnabled = row.enabled
        view.alpha = if (row.enabled) 1f else 0.4f
        val key = row.prefKey
        if (view is CheckedTextView && key != null) {
            // This is read on every bind, so a recycled view shows this row's stored value, not
            // the previous row's.
            view.isChecked = CoroutineBuilders.getBoolean(view.context, key, row.defaultValue)
        }
        view.setOnClickListener {
            // The position is read at tap time because the bind-time position can go stale after
            // inserts; NO_POSITION means the holder is leaving the list.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION || !row.enabled) return@setOnClickListener
            if (view is CheckedTextView && key != null) {
                view.isChecked = !view.isChecked
                row.action?.onToggle(at, view.isChecked)
            } else {
                row.action?.onClick()
            }
        }
    }
}
