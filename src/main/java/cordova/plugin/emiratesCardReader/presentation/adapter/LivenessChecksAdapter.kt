/*
 * Backs a list of checkable rows, one per liveness config, and lets at most one row stay checked.
 * Clicking a row writes isSelected straight into the shared config objects and reports only the
 * clicked row to the listener. It then redraws the whole list.
 */
package cordova.plugin.emiratesCardReader.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

import com.velmevex.cbx.R

import cordova.plugin.emiratesCardReader.model.LivenessCheckConfig

class LivenessChecksAdapter(
    context: Context,
    private val livenessConfigList: Array<LivenessCheckConfig>,
    private val onItemClickListener: OnItemClickListener
) : BaseAdapter() {
    private val layoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return livenessConfigList.size
    }

    override fun getItem(position: Int): LivenessCheckConfig {
        return livenessConfigList[position]
    }

    /**
     * Row position is used as the id, so ids are stable only while the array order is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = livenessConfigList[position]
        // Recycled rows arrive with a ViewHolder already stored in their tag, and only new
        // inflations create one.
        val view = convertView ?: layoutInflater.inflate(R.layout.row_liveness_check, parent, false).also {
            it.tag = ViewHolder(it)
        }
        val holder = view.tag as ViewHolder
        holder.livenessCheck.text = item.livenessCheckDescriptor.message
        // Text, check state and click handler are set on every bind because a recycled row still
        // shows its previous item's state.
        holder.livenessCheck.isChecked = item.isSelected
        // Single selection: clicking a row deselects every other row
        holder.livenessCheck.setOnClickListener { v ->
            val checkedTextView = v as CheckedTextView
            // Toggled first so isChecked holds the new state. Clicking an already checked row
            // unchecks it and leaves no row selected, and the listener then receives false.
            checkedTextView.toggle()
            for (i in livenessConfigList.indices) {
                if (i == position) {
                    livenessConfigList[position].isSelected = checkedTextView.isChecked
                    onItemClickListener.onItemClick(livenessConfigList[position], checkedTextView.isChecked)
                } else {
                    // Other rows are cleared silently: the listener hears only about the clicked
                    // row.
                    livenessConfigList[i].isSelected = false
                }
            }
            // Needed so the other visible rows redraw without their old check marks.
            notifyDataSetChanged()
        }

        return view
    }

    private class ViewHolder(root: View) {
        val livenessCheck = root.findViewById<View>(R.id.ctLivenessCheck) as CheckedTextView

    }

    interface OnItemClickListener {
        fun onItemClick(config: LivenessCheckConfig, isChecked: Boolean)
    }
}
