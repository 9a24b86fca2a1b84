/*
 * Shows a book as a swipeable pager with one ChapterFragment per chapter, built from the string
 * extras bookId, bookName, chapterCount and the optional chapterNum. The page-change callback
 * keeps the title in step with the page. On every page change it also writes the book id, the
 * one-based chapter, the count and the name to Preferencemanager, and Home's Continue reads these
 * back.
 */
package com.cyvelio.frenchbiblelite.chapters

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.cyvelio.frenchbiblelite.misc.Preferencemanager

/** One page per chapter of the book in the extras; the chapter shown is saved for Home's Continue. */
class ChaptersActivity : AppCompatActivity() {
    lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bookId and chapterCount are required, so a missing extra throws here.
        val bookId = intent.getStringExtra("bookId")!!
        val bookName = intent.getStringExtra("bookName")
        val chapterCount = intent.getStringExtra("chapterCount")!!
        title = bookName
        // A generated id gives the pager an identity, which Android needs to save and restore view
        // state by id across recreation.
        viewPager = ViewPager2(this).apply { id = View.generateViewId() }
        setContentView(viewPager)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            // The page count is parsed from text: "21" gives 21 pages, and text that is not a
            // number throws NumberFormatException.
            override fun getItemCount() = chapterCount.toInt()

            // Pages are zero-based and chapters one-based, so position 0 builds chapter 1.
            override fun createFragment(position: Int): Fragment = ChapterFragment.newInstance(position + 1, bookId)
        }
        val preferencemanager = Preferencemanager(this)
        // Registered before the setCurrentItem below, so that a jump to the starting chapter is
        // also saved when it changes the page.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                title = "$bookName ${position + 1}"
                preferencemanager.chapterId = bookId
                // Stored as one-based text, so position 2 saves "3".
                preferencemanager.chapter = "${position + 1}"
                preferencemanager.chapterCount = chapterCount
                preferencemanager.chapterName = bookName
            }
        })
        // With no chapterNum the pager starts at chapter "1". The page is the number minus one, so
        // "3" opens page 2. Passing false jumps there without animating.
        viewPager.setCurrentItem((intent.getStringExtra("chapterNum") ?: "1").toInt() - 1, false)
    }
}
