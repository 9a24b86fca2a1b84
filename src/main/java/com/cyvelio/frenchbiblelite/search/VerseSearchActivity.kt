/*
 * Runs the substring search again on every edit of search_txt and feeds the results to a
 * VersesListAdapter. results holds the LiveData being observed, so each edit detaches the previous
 * query before starting the next. A tapped result opens the verse bottom sheet with the source
 * "search".
 */
package com.cyvelio.frenchbiblelite.search

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.chapters.PageViewModel
import com.cyvelio.frenchbiblelite.chapters.VerseBottomSheetDialogFragment
import com.cyvelio.frenchbiblelite.chapters.VerseClickListener
import com.cyvelio.frenchbiblelite.chapters.VersesListAdapter
import com.cyvelio.frenchbiblelite.database.Verses

/** Lists the verses whose text contains what is typed; an empty field lists nothing. */
class VerseSearchActivity : AppCompatActivity(), VerseClickListener {
    private var results: LiveData<List<Verses>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verse_search)
        val pageViewModel = ViewModelProvider(this)[PageViewModel::class.java]
        val adapter = VersesListAdapter(pageViewModel, this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<EditText>(R.id.search_txt).doAfterTextChanged { text ->
            results?.removeObservers(this)
            results = null
            // Blank or whitespace-only input clears the list instead of searching. An empty term
            // would become LIKE '%%' and match every verse.
            if (text.isNullOrBlank()) {
                adapter.submitList(emptyList())
            } else {
                // The text is trimmed first, so "  amour " searches for "amour".
                results = pageViewModel.searchVerses(text.toString().trim()).also { it.observe(this, adapter::submitList) }
            }
        }
    }

    override fun onVerseClickListener(position: Int, verses: Verses) {
        // The sheet goes on the activity's fragment manager with the fixed tag "TAG".
        VerseBottomSheetDialogFragment.newInstance(verses, "search").show(supportFragmentManager, "TAG")
    }
}
