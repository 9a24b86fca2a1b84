/*
 * Turns a layout resource id into the hand-written binding class for that layout, so the typed
 * inflate helpers in Bindings.kt get their binding back from DataBindingUtil. Each binding wraps a
 * root view that is already inflated, and a layout not listed gives null. The lookups for several
 * root views, for tags and for BR names all report nothing.
 */
package androidx.databinding

import android.view.View
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.databinding.ActivityMainBinding
import com.cyvelio.frenchbiblelite.databinding.ActivitySplashScreenBinding
import com.cyvelio.frenchbiblelite.databinding.BooksListItemBinding
import com.cyvelio.frenchbiblelite.databinding.FragmentChaptersBinding
import com.cyvelio.frenchbiblelite.databinding.FragmentFavoritesBinding
import com.cyvelio.frenchbiblelite.databinding.FragmentHomeBinding
import com.cyvelio.frenchbiblelite.databinding.VerseBottomSheetBinding

/** The mapper that DataBindingUtil loads, written by hand as there is no data binding compiler here. */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * The component argument is ignored. The constructor looks up its views inside view, so view
     * must be the root of the layout that layoutId names.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_splash_screen -> ActivitySplashScreenBinding(view)
            R.layout.activity_main -> ActivityMainBinding(view)
            R.layout.fragment_home -> FragmentHomeBinding(view)
            R.layout.fragment_favorites -> FragmentFavoritesBinding(view)
            R.layout.fragment_chapters -> FragmentChaptersBinding(view)
            R.layout.books_list_item -> BooksListItemBinding(view)
            R.layout.verse_bottom_sheet -> VerseBottomSheetBinding(view)
            else -> null
        }

    /**
     * Every layout id gives null here, so no binding can span several root views.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(id: Int): String? = null
}
