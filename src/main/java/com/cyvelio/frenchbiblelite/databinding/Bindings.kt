/*
 * Each class wraps an inflated layout root and looks up its views once, in its constructor.
 * LayoutBinding stubs out ViewDataBinding's variables, observation and binding work, so a subclass
 * only declares view fields. The inflate helpers go through DataBindingUtil, which inflates the
 * layout and asks DataBinderMapperImpl to build the class from the root. A layout id whose view is
 * missing throws while the binding is being built, because each field is non-null.
 */
package com.cyvelio.frenchbiblelite.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cyvelio.frenchbiblelite.R
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

/**
 * The layouts' binding classes, written by hand as there is no data binding compiler here. Each binds the
 * views that its callers use; the layouts have no variables or expressions.
 */
abstract class LayoutBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {
    /**
     * setRootTag stores this binding on the root view, so DataBindingUtil.getBinding, or a second
     * bind on the same root, returns this object instead of building another.
     */
    init {
        setRootTag(root)
    }

    /**
     * No observable fields are registered, so no change is ever reported.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    /**
     * Returning false tells the caller that no variable was accepted.
     */
    override fun setVariable(variableId: Int, value: Any?) = false
    /**
     * There is nothing to bind; callers set the views directly.
     */
    override fun executeBindings() {}
    override fun invalidateAll() {}
    /**
     * Always false, so executePendingBindings finds no work.
     */
    override fun hasPendingBindings() = false
}

/**
 * Binds no views; only the root and its tag are set.
 */
class ActivitySplashScreenBinding(root: View) : LayoutBinding(root)

class ActivityMainBinding(root: View) : LayoutBinding(root) {
    val navView: BottomNavigationView = root.findViewById(R.id.nav_view)
    /**
     * MainScreensTest checks that this banner is visible only when both the settings row and the
     * preference allow ads.
     */
    val adView: AdView = root.findViewById(R.id.ad_view)

    companion object {
        // With a null parent, the layout_ attributes on the root are not applied at inflation.
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            DataBindingUtil.inflate(inflater, R.layout.activity_main, null, false)
    }
}

class FragmentHomeBinding(root: View) : LayoutBinding(root) {
    val bannerImage: ImageView = root.findViewById(R.id.banner_image)
    /**
     * Hidden when the server sends an image, and showing the stored verse when the server is down,
     * as MainScreensTest checks.
     */
    val dailyVerseTxt: TextView = root.findViewById(R.id.daily_verse_txt)
    val dailyVerseChapterTxt: TextView = root.findViewById(R.id.daily_verse_chapter_txt)
    val searchBtn: Button = root.findViewById(R.id.search_btn)
    /**
     * Reopens the chapter saved in Preferencemanager, or shows "Not Available" when nothing is
     * saved.
     */
    val continueBtn: Button = root.findViewById(R.id.continue_btn)
    /**
     * Leads to the rewarded-video dialog, and the reward turns ads off for three hours.
     */
    val adFreeBtn: Button = root.findViewById(R.id.ad_free_btn)
    val oldRecyclerView: RecyclerView = root.findViewById(R.id.old_recycler_view)
    /**
     * In MainScreensTest, position 3 of this list is book 43, Jean, with 21 chapters.
     */
    val newRecyclerView: RecyclerView = root.findViewById(R.id.new_recycler_view)

    companion object {
        // Fragments and RecyclerView rows add their view themselves and throw if it is already
        // attached, so they pass attach false.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentHomeBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_home, parent, attach)
    }
}

class FragmentFavoritesBinding(root: View) : LayoutBinding(root) {
    val tab: TabLayout = root.findViewById(R.id.tab)
    val viewpager: ViewPager2 = root.findViewById(R.id.viewpager)
}

class FragmentChaptersBinding(root: View) : LayoutBinding(root) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val progressCircular: ProgressBar = root.findViewById(R.id.progress_circular)
}

class BooksListItemBinding(root: View) : LayoutBinding(root) {
    val container: LinearLayout = root.findViewById(R.id.container)
    val bookNameTxt: TextView = root.findViewById(R.id.book_name_txt)

    companion object {
        // RecyclerView needs attach false here, as it adds rows itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): BooksListItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.books_list_item, parent, attach)
    }
}

class VerseBottomSheetBinding(root: View) : LayoutBinding(root) {
    val titleTxt: TextView = root.findViewById(R.id.title_txt)
    val favoriteBtn: ImageView = root.findViewById(R.id.favorite_btn)
    val highlightBtn: ImageView = root.findViewById(R.id.highlight_btn)
    val copyBtn: Button = root.findViewById(R.id.copy_btn)
    val createImgBtn: Button = root.findViewById(R.id.create_img_btn)
    val reportErrorBtn: Button = root.findViewById(R.id.report_error_btn)
    val linearLayout5: LinearLayout = root.findViewById(R.id.linear_layout5)
    val openChapterBtn: Button = root.findViewById(R.id.open_chapter_btn)
}
