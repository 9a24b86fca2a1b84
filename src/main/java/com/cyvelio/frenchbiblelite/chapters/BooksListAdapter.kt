/*
 * Lists book names and opens ChaptersActivity at chapter 1 of the tapped book. type selects the
 * numbering: "0" numbers books from 1 and any other value numbers them from 40. The same number
 * indexes R.array.count to get the chapter count. Names are read from bookList by position, so
 * bookList must cover every position in the submitted list.
 */
package com.cyvelio.frenchbiblelite.chapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.databinding.BooksListItemBinding

class BooksListAdapter(var type: String, var bookList: List<String>) :
    ListAdapter<String, BooksListAdapter.ViewHolder>(DiffCallback2()) {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(getItem(position), position, type, bookList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }

    /**
     * The id is simply the row position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView never reuses a
     * holder from one position for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder private constructor(val binding: BooksListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(books: String?, position: Int, type: String, bookList: List<String>) {

            binding.executePendingBindings()
            // The label comes from bookList at this position, not from the books item passed in.
            binding.bookNameTxt.text = bookList[position]
            binding.container.setOnClickListener(View.OnClickListener {
                if (type == "0") {
                    val intent = Intent(binding.root.context, ChaptersActivity::class.java)
                    intent.putExtra("type", "0")
                    // Books are numbered from 1, so position 0 gives bookId "1" and position 4
                    // gives "5".
                    intent.putExtra("bookId", "" + (position + 1))
                    intent.putExtra("bookName", bookList[position])
                    intent.putExtra(
                        "chapterCount",
                        binding.root.context.resources.getStringArray(R.array.count)[position + 1]
                    )
                    intent.putExtra("chapterNum", "1")
                    binding.root.context.startActivity(intent)

                } else {
                    val intent = Intent(binding.root.context, ChaptersActivity::class.java)
                    intent.putExtra("type", "1")
                    // Here the numbering starts at 40, so position 0 gives bookId "40" and
                    // position 2 gives "42".
                    intent.putExtra("bookId", "" + (position + 40))
                    intent.putExtra("bookName", bookList[position])
                    intent.putExtra(
                        "chapterCount",
                        binding.root.context.resources.getStringArray(R.array.count)[position + 40]
                    )
                    intent.putExtra("chapterNum", "1")
                    binding.root.context.startActivity(intent)

                }
            })


        }

        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView attaches the row itself.
                val binding = BooksListItemBinding.inflate(layoutInflater, parent, false)

                return ViewHolder(binding)
            }

        }


    }

}
