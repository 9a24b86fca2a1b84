package com.cyvelio.frenchbiblelite.ui.favorites.ui

import com.cyvelio.frenchbiblelite.ui.favorites.FavoritesViewModel

/** The highlighted verses, listed like the favourites. */
class BookmarksFragment : FavoriteVersesFragment() {
    override fun verses(viewModel: FavoritesViewModel) = viewModel.bookmarks
}
