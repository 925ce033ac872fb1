/*
 * Shows a navigation menu built from a list of options. An option with a click action becomes a
 * tappable entry, and one without becomes a non-clickable group header. The view type chosen for
 * each position picks the row layout and the enabled state when a holder is created, and binding
 * only sets the text and the listener.
 */
package com.raldevex.PointAndPlay.ui.adapter

import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.raldevex.PointAndPlay.R

class NavigationOptionsAdapter(private val options: List<Option>) :
    RecyclerView.Adapter<NavigationOptionsAdapter.NavigationItemHolder>() {
    // options without a click action are shown as group headers
    override fun getItemViewType(position: Int): Int = if (options[position].onClickAction != null) 0 else 1

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationItemHolder {
        val clickable = viewType == 0
        return NavigationItemHolder(
            LayoutInflater.from(parent.context).inflate(
                if (clickable) R.layout.item_navigation else R.layout.item_navigation_group,
                parent, false
            ).apply {
                isEnabled = clickable
                isClickable = clickable
            })
    }

    /**
     * Header options pass a null action, so their text gets no click handler.
     */
    override fun onBindViewHolder(holder: NavigationItemHolder, position: Int) {
        val option = options[position]
        holder.textView.text = holder.view.context.getString(option.textRes)
        holder.textView.setOnClickListener(option.onClickAction)
    }

    class NavigationItemHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textView = view.findViewById<TextView>(R.id.textViewItemValue)
    }

    class Option @JvmOverloads constructor(@StringRes val textRes: Int, val onClickAction: View.OnClickListener? = null)

    companion object
}
