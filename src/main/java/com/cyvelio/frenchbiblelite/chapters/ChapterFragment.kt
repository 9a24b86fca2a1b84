/*
 * Shows the verses of one chapter in a RecyclerView backed by PageViewModel. newInstance stores
 * the chapter number and book id as fragment arguments, and onCreate passes them to the view
 * model. onViewCreated observes the stored settings and starts observing verses only when a
 * settings row is present. When there is none, it inserts a default row instead. Tapping a verse
 * opens a bottom sheet for that verse.
 */
package com.cyvelio.frenchbiblelite.chapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.database.Verses
import com.cyvelio.frenchbiblelite.databinding.FragmentChaptersBinding
import kotlinx.coroutines.launch

/**
 * Fragment showing the verses of one chapter of a book.
 */
class ChapterFragment : Fragment(), VerseClickListener {

    private lateinit var pageViewModel: PageViewModel
    lateinit var binding: FragmentChaptersBinding
    lateinit var adapter: VersesListAdapter
    var settings=AppSettings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java).apply {
            // A missing argument falls back to chapter 1 of book "1".
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1,
                arguments?.getString(BOOK_ID) ?: "1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_chapters,
            container,
            false
        )
        binding.lifecycleOwner = this
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = VersesListAdapter(pageViewModel,this)
        (binding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.recyclerView.adapter = adapter

        pageViewModel.getSettings.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The font style is pushed to the view model before verses are observed, so rows
                // bound afterwards can read it.
                pageViewModel.fontStyle.value = it.fontStyle!!

                // Verses load only from this non-null branch, so the list stays empty and the
                // progress indicator keeps showing until settings exist.
                observeVerses()
            } else {

                // These are the defaults for a first run: font size "18", grey text, default font
                // style, zero spacing, and parallel reading and ads flagged 1.
                settings.fontSize = "18"
                settings.adStatus = 1
                settings.fontColor = "#757575"
                settings.fontStyle = "default"
                settings.parallelReading = 1
                settings.fontSpacing = 0
                settings.lineSpacing = 0
                settings.adDate = ""
                // The insert runs in a coroutine tied to the fragment's lifecycle, so it is
                // cancelled if the fragment is destroyed first.
                lifecycleScope.launch {
                    pageViewModel.insertSettings(settings)
                }
            }

        })

    }

    override fun onVerseClickListener(position: Int, verses: Verses) {
        // The "chapter" argument tells the bottom sheet which screen opened it.
        VerseBottomSheetDialogFragment.newInstance(verses,"chapter").show(childFragmentManager,"TAG")
    }

    private fun observeVerses() {
        // Unlike onCreate, this uses requireArguments and !!, so it throws if the arguments or the
        // book id are missing. The chapter number is passed as a string.
        pageViewModel.getVerses(requireArguments().getString(BOOK_ID)!!, (requireArguments().getInt(ARG_SECTION_NUMBER)).toString())
            .observe(viewLifecycleOwner, Observer {
                adapter.submitList(it)
                // The progress indicator is hidden when the first verse list arrives, even if that
                // list is empty.
                binding.progressCircular.visibility = View.GONE
            })
    }

    companion object {
        /**
         * The fragment argument representing the section number for the fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"
        /**
         * This key is shared by newInstance and the readers in onCreate and observeVerses, so they
         * must stay in step.
         */
        private const val BOOK_ID = "bookId"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int, bookId: String): ChapterFragment {
            // Passing the values as arguments rather than fields lets them survive when the system
            // recreates the fragment.
            return ChapterFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                    putString(BOOK_ID, bookId)
                }
            }
        }
    }
}
