/*
 * Shows a verse list as a bare RecyclerView built in code and fills it by observing the LiveData
 * that verses() chooses. A subclass overrides verses() to show another query with the same list
 * and tap handling. Room re-emits on table changes, so a verse changed in the sheet updates here.
 * A tap opens the verse bottom sheet with the source "favorite".
 */
package com.cyvelio.frenchbiblelite.ui.favorites.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.frenchbiblelite.chapters.PageViewModel
import com.cyvelio.frenchbiblelite.chapters.VerseBottomSheetDialogFragment
import com.cyvelio.frenchbiblelite.chapters.VerseClickListener
import com.cyvelio.frenchbiblelite.chapters.VersesListAdapter
import com.cyvelio.frenchbiblelite.database.Verses
import com.cyvelio.frenchbiblelite.ui.favorites.FavoritesViewModel

/** The favourite verses, newest first; a tap opens the verse sheet. */
open class FavoriteVersesFragment : Fragment(), VerseClickListener {
    /**
     * Subclass hook; BookmarksFragment returns the highlights instead.
     */
    open fun verses(viewModel: FavoritesViewModel): LiveData<List<Verses>> = viewModel.favorites

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ViewModelProvider(this) scopes both ViewModels to this fragment, so each page gets its
        // own instances.
        val adapter = VersesListAdapter(ViewModelProvider(this)[PageViewModel::class.java], this)
        (view as RecyclerView).adapter = adapter
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not leave an old one feeding a dead list.
        verses(ViewModelProvider(this)[FavoritesViewModel::class.java]).observe(viewLifecycleOwner, adapter::submitList)
    }

    override fun onVerseClickListener(position: Int, verses: Verses) {
        // childFragmentManager ties the sheet's lifetime to this fragment.
        VerseBottomSheetDialogFragment.newInstance(verses, "favorite").show(childFragmentManager, "TAG")
    }
}
