/*
 * Shows each language as a checkable row and keeps the chosen code in selected. Binding checks a
 * row when its code equals selected. A tap stores the tapped code and rebinds every row, so the
 * previously checked row clears.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import model.LanguageItem

/** Single-choice list of languages; selected holds the chosen code. */
class LanguageAdapter(val languages: List<LanguageItem>, var selected: String) :
    RecyclerView.Adapter<LanguageAdapter.Holder>() {

    class Holder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
    )

    override fun getItemCount() = languages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = languages[position]
        holder.text.text = item.displayName
        // Rows are recycled, so the check state is set again on every bind. A selected value
        // matching no code leaves all rows unchecked.
        holder.text.isChecked = item.code == selected
        holder.text.setOnClickListener(View.OnClickListener {
            selected = item.code
            notifyDataSetChanged()
        })
    }
}
