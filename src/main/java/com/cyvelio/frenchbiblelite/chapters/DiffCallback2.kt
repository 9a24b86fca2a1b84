/*
 * Diffs lists of plain strings by equality alone, so equal strings count as the same, unchanged
 * item.
 */
package com.cyvelio.frenchbiblelite.chapters

import androidx.recyclerview.widget.DiffUtil

class DiffCallback2 : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem

    override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
}
