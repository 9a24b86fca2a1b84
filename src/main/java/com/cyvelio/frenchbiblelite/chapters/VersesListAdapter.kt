/*
 * Binds Verses rows into verses_list_item views through ListAdapter, which diffs each submitted
 * list against the current one on a background thread. DiffCallback treats rows with the same
 * database key as the same item. It rebinds a row only when its highlight or text changed, so
 * toggling one highlight repaints just that row.
 */
package com.cyvelio.frenchbiblelite.chapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.database.Verses

/** Lists verses with their number; a highlighted verse is shown on yellow. A tap goes to the listener. */
class VersesListAdapter(val pageViewModel: PageViewModel, val listener: VerseClickListener) :
    ListAdapter<Verses, VersesListAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.verses_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val verses = getItem(position)
        holder.verseNumTxt.text = verses.verseNum
        holder.verseTxt.text = verses.verse
        // A null or 0 highlight sets the background transparent. This also clears yellow left
        // behind on a recycled view.
        holder.itemView.setBackgroundColor(if (verses.highlight == 1) Color.YELLOW else Color.TRANSPARENT)
        // The position is read when the tap happens, so it stays correct after items move. It is
        // NO_POSITION (-1) if the row has been removed. The verse passed is the one bound here.
        holder.itemView.setOnClickListener { listener.onVerseClickListener(holder.bindingAdapterPosition, verses) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val verseNumTxt: TextView = view.findViewById(R.id.verse_num_txt)
        val verseTxt: TextView = view.findViewById(R.id.verse_txt)
    }

    class DiffCallback : DiffUtil.ItemCallback<Verses>() {
        override fun areItemsTheSame(oldItem: Verses, newItem: Verses) = oldItem.key == newItem.key

        /**
         * favorite is not compared, so a favourite change alone does not rebind the row.
         */
        override fun areContentsTheSame(oldItem: Verses, newItem: Verses) =
            oldItem.highlight == newItem.highlight && oldItem.verse == newItem.verse
    }
}
