/*
 * Shows favorite verses and bookmarks as two pager tabs and watches the stored settings to turn
 * ads back on once the saved adDate is at least three hours old. The view model and binding are
 * created in onCreateView, and the pager, tabs and observer are wired in onViewCreated, which
 * needs that binding.
 */
package com.cyvelio.frenchbiblelite.ui.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.databinding.FragmentFavoritesBinding
import com.cyvelio.frenchbiblelite.ui.favorites.ui.BookmarksFragment
import com.cyvelio.frenchbiblelite.ui.favorites.ui.FavoriteVersesFragment
import com.cyvelio.frenchbiblelite.ui.favorites.ui.MyPagerAdapter
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

class FavoritesFragment : Fragment() {

    private lateinit var favoritesViewModel: FavoritesViewModel

    lateinit var binding: FragmentFavoritesBinding

    lateinit var settings: AppSettings
    /**
     * Backs the pager adapter; its order fixes which page sits at each tab position.
     */
    private val fragmentList = ArrayList<Fragment>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        favoritesViewModel =
            ViewModelProvider(this).get(FavoritesViewModel::class.java)

        binding = DataBindingUtil.inflate(inflater,R.layout.fragment_favorites, container, false)
        // Lets LiveData expressions bound in the layout update while this fragment is alive.
        binding.lifecycleOwner = this

        return binding.root
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing first keeps exactly two pages when the view is rebuilt while this fragment
        // instance survives.
        fragmentList.clear()

        fragmentList.add(FavoriteVersesFragment())
        fragmentList.add(BookmarksFragment())


        binding.viewpager.adapter =
            MyPagerAdapter(
                requireActivity(),
                fragmentList
            )
        // Titles depend on position and must match the list order above; any position beyond 1
        // leaves its tab untitled.
        TabLayoutMediator(binding.tab, binding.viewpager) { tab, position ->
            when (position) {
                0 -> tab.text = "Favorite Verses"
                1 -> tab.text = "Bookmarks"
                else -> {
                }
            }
        }.attach()

        // Tied to viewLifecycleOwner, so the observer goes away with the view instead of piling up
        // when the view is recreated.
        favoritesViewModel.getSettings.observe(viewLifecycleOwner){

            if(it!=null){

                settings = it

                if(it.adDate!=null && it.adDate!!.isNotEmpty()){

                    // Example: a stamp 10,800,000 ms old gives 3 hours, meeting the threshold; the
                    // empty adDate written back then stops the reset from repeating.
                    val finalTimestamp = Date().time - it.adDate!!.toLong()

                    val hours = TimeUnit.MILLISECONDS.toHours(finalTimestamp)

                    // Re-enable ads once at least three hours have passed
                    if(hours>=3){
                        lifecycleScope.launch {

                            settings.adStatus = 1
                            settings.adDate = ""
                            favoritesViewModel.updateSettings(settings)
                        }
                    }
                }

            }
        }
    }

}
